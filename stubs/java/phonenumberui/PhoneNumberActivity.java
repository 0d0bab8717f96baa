/*
 * Stand-in for the phone-number sign-in screen of the phonenumberui library (not served here, and
 * a sign-in service is not rebuilt): it takes a phone number and continues to the app's home
 * screen with the number as the "phone" extra.
 */
package phonenumberui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class PhoneNumberActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText phone = new EditText(this);
        phone.setHint("Phone number");
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        Button next = new Button(this);
        next.setText("Continue");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent home = new Intent().setClassName(PhoneNumberActivity.this,
                        getPackageName() + ".activity.MainActivity");
                startActivity(home.putExtra("phone", phone.getText().toString()));
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(phone);
        layout.addView(next);
        setContentView(layout);
    }
}
