/*
 * Replacement for the gmailbackgroundlibrary BackgroundMail (not served here): the builder members
 * that the app calls, sending the mail over SMTP with android-mail on a background thread. It goes
 * to Gmail's server unless the standard mail.smtp.* system properties name another; the callbacks
 * report the outcome on the main thread.
 */
package com.creativityapps.gmailbackgroundlibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class BackgroundMail {

    public interface OnSuccessCallback {
        void onSuccess();
    }

    public interface OnFailCallback {
        void onFail();
    }

    private String username, password, mailto, type, subject, body;
    private OnSuccessCallback onSuccess;
    private OnFailCallback onFail;

    /**
     * The context is unused here, so nothing is shown while the mail goes out; the library keeps
     * it and by default shows a progress dialog during the send.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private final BackgroundMail mail = new BackgroundMail();

        public Builder withUsername(String username) {
            mail.username = username;
            return this;
        }

        public Builder withPassword(String password) {
            mail.password = password;
            return this;
        }

        public Builder withMailto(String mailto) {
            mail.mailto = mailto;
            return this;
        }

        public Builder withType(String type) {
            mail.type = type;
            return this;
        }

        public Builder withSubject(String subject) {
            mail.subject = subject;
            return this;
        }

        public Builder withBody(String body) {
            mail.body = body;
            return this;
        }

        public Builder withOnSuccessCallback(OnSuccessCallback callback) {
            mail.onSuccess = callback;
            return this;
        }

        public Builder withOnFailCallback(OnFailCallback callback) {
            mail.onFail = callback;
            return this;
        }

        public void send() {
            mail.send();
        }
    }

    private void send() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                boolean sent;
                try {
                    Properties props = new Properties();
                    props.put("mail.smtp.host", "smtp.gmail.com");
                    props.put("mail.smtp.port", "465");
                    props.put("mail.smtp.auth", "true");
                    props.put("mail.smtp.ssl.enable", "true");
                    for (String name : System.getProperties().stringPropertyNames()) {
                        if (name.startsWith("mail.smtp.")) {
                            props.put(name, System.getProperty(name));
                        }
                    }
                    Session session = Session.getInstance(props);
                    MimeMessage message = new MimeMessage(session);
                    message.setFrom(new InternetAddress(username));
                    message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(mailto));
                    message.setSubject(subject);
                    message.setContent(body, type);
                    Transport.send(message, username, password);
                    sent = true;
                } catch (Exception e) {
                    sent = false;
                }
                final boolean ok = sent;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok && onSuccess != null) {
                            onSuccess.onSuccess();
                        } else if (!ok && onFail != null) {
                            onFail.onFail();
                        }
                    }
                });
            }
        }.start();
    }
}
