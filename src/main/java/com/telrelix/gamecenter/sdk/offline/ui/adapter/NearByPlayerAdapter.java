/*
 * Backs a list of nearby players: getCount and getItem read the list given to the constructor, and
 * getView builds each row in code. A row is a RelativeLayout with the avatar on the left, the
 * nickname centred and the position text on the right. Rows are recycled: a newly built row stores
 * its Item holder as its tag, and a reused row gets that holder back, so only the binding of icon,
 * name and position runs on every call. Sizes pass through the inherited adapterWidth and images
 * through the inherited util.
 */
package com.telrelix.gamecenter.sdk.offline.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrelix.gamecenter.sdk.offline.models.NearByPlayer;

import java.util.ArrayList;

/**
 * 附近的人列表
 */
public class NearByPlayerAdapter extends AbsSDKBaseAdapter{
    /**
     * The empty default is replaced by the constructor argument, which may be null; getCount
     * reports 0 in that case.
     */
    private ArrayList<NearByPlayer> playerList = new ArrayList<NearByPlayer>();
    
    private final int RL_W = ViewGroup.LayoutParams.WRAP_CONTENT;
    
    public NearByPlayerAdapter(Context context, ArrayList<NearByPlayer> playerList) {
    	super(context);
		this.playerList = playerList;
	}
    
    @Override
    public int getCount() {
        return playerList == null ? 0 : playerList.size();
    }

    @Override
    public NearByPlayer getItem(int position) {
        return playerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it does not follow a player if the list changes.
        return position;
    }
    
    /**
     * Reassigned on every getView call, so it only ever holds the holder of the most recently
     * bound row.
     */
    private Item item = null;
    @Override
    public View getView(int position, View _view, ViewGroup parent) {
    	// A fresh holder is filled when a row is built; on a recycled row it is replaced by the
    	// one stored in the tag.
    	item = new Item();
    	NearByPlayer player = playerList.get(position);
        // A null view means nothing can be recycled, so the whole row is built and tagged here.
        if (_view == null) {
        	RelativeLayout view = new RelativeLayout(mContext);
        	view.setPadding(adapterWidth(20), adapterWidth(20), 
        			adapterWidth(20), adapterWidth(20));
        	view.setBackgroundDrawable(util.getDrawable("assets/nearby/nearby_item_bg.png"));
        	item.ivIcon = new ImageView(mContext);
        	RelativeLayout.LayoutParams ivIconParam = new RelativeLayout.LayoutParams(adapterWidth(150), adapterWidth(150));
        	// The 140 left margin insets the icon from the row's edge; the position text gets the
        	// same 140 inset on the right.
        	ivIconParam.setMargins(adapterWidth(140), adapterWidth(20), 
      			adapterWidth(30), adapterWidth(30));
        	ivIconParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        	ivIconParam.addRule(RelativeLayout.CENTER_VERTICAL);
        	item.ivIcon.setLayoutParams(ivIconParam);
        	
        	item.tvName = new TextView(mContext);
        	item.tvName.setTextSize(16);
    	    item.tvName.getPaint().setFakeBoldText(true);
        	RelativeLayout.LayoutParams tvContentParam = new RelativeLayout.LayoutParams(RL_W, RL_W);
    	    // Centred in the whole row, not between the icon and the position text, so a long name
    	    // can overlap them.
    	    tvContentParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    	    item.tvName.setLayoutParams(tvContentParam);
        	
        	item.tvPosition = new TextView(mContext);
        	item.tvPosition.setTextSize(12);
    	    RelativeLayout.LayoutParams tvPositionParam = new RelativeLayout.LayoutParams(RL_W, RL_W);
    	    tvPositionParam.setMargins(0, 0, adapterWidth(140), 0);
    	    tvPositionParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    	    tvPositionParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
    	    item.tvPosition.setLayoutParams(tvPositionParam);
        	
    	    view.addView(item.ivIcon);
    	    view.addView(item.tvName);
    	    view.addView(item.tvPosition);
        	
            _view = view;
            // Storing the holder as the tag lets a recycled row skip the build step and reach its
            // child views directly.
            _view.setTag(item);
        } else {
        	item = (Item) _view.getTag();
        }
        // Picks one of six icons from the uid. For example, uid 13 gives 13%6+1 = 2, which loads
        // "draw_shake_icon02.jpg"; a negative uid uses the remainder's magnitude, so it stays in 01 to 06.
        long uid = player.getUid();
        item.ivIcon.setBackgroundDrawable(util.getDrawable("assets/shake/draw_shake_icon0" + (Math.abs(uid%6)+1) + ".jpg", scale));
        item.tvName.setText(player.getNickName());
        item.tvPosition.setText(player.getPosition());
        
        // Returns the recycled view or the newly built one, now showing this player's data.
        return _view;
    }
   
    /**
     * 与视图绑定的类
     */
    public class Item {
    	/**头像*/
        public ImageView ivIcon;
        /**昵称*/
        public TextView tvName;
        /**位置*/
        public TextView tvPosition;
    }
}
