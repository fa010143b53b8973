/*
 * An overlay inflated from a layout that is looked up by name. Tapping its image collapses the
 * floating panel in three steps: it creates the small window, removes the big window, and finally
 * removes this mask.
 */
package com.fensatec.libFloatsRoundView.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fensatec.libFloatsRoundView.FileUtil;

public class RoundViewMask extends LinearLayout{
	  
    private Context context;  
  
    public RoundViewMask(Context context) {
		super(context);
		this.context=context; 
		LayoutInflater.from(context).inflate(
				FileUtil.getResIdFromFileName(context,"layout", "floats_round_view_mask"), this);
		ImageView mask=findViewById(FileUtil.getResIdFromFileName(context,"id", "roundViewMask"));
		mask.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RoundView.getInstance().createSmallWindow(context);
				RoundView.getInstance().removeBigWindow(context);
				RoundView.getInstance().removeViewMask(context);
			}
		});
    }
}
