/*
 * Feeds a grid view from a list of GridViewModel items, each cell showing the getWeb text beside
 * the getImageID drawable resource. A cell view the grid passes back is reused, and only its text
 * and image are reset.
 */
package com.alvotro.liveastrology.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvotro.liveastrology.R;
import com.alvotro.liveastrology.model.GridViewModel;

import java.util.ArrayList;

public class ReportGridAdapter extends BaseAdapter {


    public Context mContext;
    public ArrayList<GridViewModel> gridViewModelArrayList;

    public ReportGridAdapter(Context mContext, ArrayList<GridViewModel> gridViewModelArrayList) {
        this.mContext = mContext;
        this.gridViewModelArrayList = gridViewModelArrayList;
    }


    @Override
    public int getCount() {
        return gridViewModelArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position, and getItemId below returns 0 for every position;
        // getView reads the list by index instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View grid;
        // A null view means the grid has no recycled cell to offer. In that case the layout is
        // inflated against the parent without attaching it, because the grid adds the cell itself.
        if(view == null){

            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            grid = inflater.inflate(R.layout.grid_single, viewGroup,false);

        }else{

           grid = view;
        }

        // Both views are looked up again on every call because no holder caches them on the reused
        // cell.
        TextView textView = (TextView) grid.findViewById(R.id.grid_text);
        ImageView imageView = (ImageView) grid.findViewById(R.id.grid_image);

        textView.setText(gridViewModelArrayList.get(i).getWeb());
        imageView.setImageResource(gridViewModelArrayList.get(i).getImageID());


        return grid;
    }
}
