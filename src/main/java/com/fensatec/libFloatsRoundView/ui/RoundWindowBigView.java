/*
 * Expanded panel of the floating round view. The constructor picks a left or right layout from
 * RoundView.isNearLeft and shows only the buttons whose RoundView status flag is set, packing them
 * into a three-column grid. Each button click reports a numeric item code to FNLifecycleBroadcast.
 * The flags are read only at construction, so later changes take effect only in a new instance.
 */
package com.fensatec.libFloatsRoundView.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.gridlayout.widget.GridLayout;

import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.libFloatsRoundView.FileUtil;

/**
 * 大揹景视图
 */
public class RoundWindowBigView extends LinearLayout{

    private ImageView iv_content;

    private Button miniGame;
    private Button redPacket;
    private Button forum;
    private Button video;
    private Button accountSetting;
    private View msg;

    private Context context;

    private GridLayout gridLayout;

    /**
     * Number of visible buttons placed so far, which is also the index of the next free grid slot.
     */
    private int itemNum = 0;

    
    public RoundWindowBigView(final Context context) {  
        super(context);
        this.context=context;
        // The popup layout is mirrored to match the side of the screen the round view sits near.
        String viewId=RoundView.isNearLeft?"floats_round_view_pop_left":"floats_round_view_pop_right";
        LayoutInflater.from(context).inflate(FileUtil.getResIdFromFileName(context,"layout",viewId), this);
        iv_content = findViewById(FileUtil.getResIdFromFileName(context,"id","iv_content"));
        redPacket = findViewById(FileUtil.getResIdFromFileName(context,"id","iv_red_packet"));
        miniGame = findViewById(FileUtil.getResIdFromFileName(context,"id","iv_mini_game"));
        forum = findViewById(FileUtil.getResIdFromFileName(context,"id","iv_forum"));
        video = findViewById(FileUtil.getResIdFromFileName(context,"id","iv_video"));
        accountSetting = findViewById(FileUtil.getResIdFromFileName(context,"id","iv_account"));
        gridLayout = findViewById(FileUtil.getResIdFromFileName(context,"id","fn_float_view_grid_layout"));
        msg = findViewById(FileUtil.getResIdFromFileName(context,"id","round_msg"));

        // The call order fixes the grid order: forum, video, red packet, mini game, account.
        // Hidden buttons take no slot; if only video and account are visible, video goes to row 0,
        // column 0 and account to row 0, column 1.
        setItemPosInGrid(forum,RoundView.status_forum?VISIBLE:GONE);
        setItemPosInGrid(video,RoundView.status_video?VISIBLE:GONE);
        setItemPosInGrid(redPacket,RoundView.status_redPacket?VISIBLE:GONE);
        setItemPosInGrid(miniGame,RoundView.status_miniGame?VISIBLE:GONE);
        setItemPosInGrid(accountSetting,RoundView.status_accountSetting?VISIBLE:GONE);
        setupViews();


    }

    // 可见的按钮按顺序排入三列网格
    private void setItemPosInGrid(Button button,int visi){
        // Slot n maps to row n/3 and column n%3; for example, the fourth visible button (n=3)
        // lands in row 1, column 0. The cast requires the button's layout params to be GridLayout
        // params. Gone buttons keep their params unchanged.
        button.setVisibility(visi);
        if (visi == VISIBLE){
            GridLayout.LayoutParams params = (GridLayout.LayoutParams)button.getLayoutParams();
            params.rowSpec = GridLayout.spec(itemNum/3);
            params.columnSpec = GridLayout.spec(itemNum % 3);
            button.setLayoutParams(params);
            itemNum++;
        }
    }

   private void setupViews(){

       // Tapping the main image collapses the panel, creating the small window before removing
       // this big one.
       iv_content.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               RoundView.getInstance().createSmallWindow(context);
               RoundView.getInstance().removeBigWindow(context);
           }
       });
       // Item codes are 0 mini game, 1 red packet, 2 forum, 3 account and 4 video; codes 0, 1, 2
       // and 4 match the game types in FloatsRoundViewProvider.
       redPacket.setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View v) {
               FNLifecycleBroadcast.getInstance().onFloatsRoundViewItemClick(1);
           }
       });
       miniGame.setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View v) {
               FNLifecycleBroadcast.getInstance().onFloatsRoundViewItemClick(0);
           }
       });
       forum.setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View v) {
               FNLifecycleBroadcast.getInstance().onFloatsRoundViewItemClick(2);
           }
       });
       accountSetting.setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View v) {
               FNLifecycleBroadcast.getInstance().onFloatsRoundViewItemClick(3);
           }
       });
        video.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FNLifecycleBroadcast.getInstance().onFloatsRoundViewItemClick(4);
            }
        });
   }

    public  void setVisibilityState (int visibility) {
        setVisibility(visibility);
    }

	/**
	 * The message marker switches between VISIBLE and GONE, so it takes no layout space while
	 * hidden.
	 */
	public void showRoundMsg() {
		msg.setVisibility(VISIBLE);
	}

	public void hideRoundMsg() {
		msg.setVisibility(GONE);
	}
}
