package com.lanlevan.main.ui.player;

import android.view.View;
import android.widget.Toast;

import com.lanlevan.main.R;
import com.lanlevan.main.application.network.NetBase;
import com.lanlevan.main.application.network.NetUserCollection;

/**
 * Confirm button of the video player's delete dialog: deletes the user's own video (the
 * collection field is set only for owned and shared sources) and closes the player when the
 * server has deleted it.
 */
public class DeleteConfirmListener implements View.OnClickListener {
    private final ActivityVideoPlayer activity;

    public DeleteConfirmListener(ActivityVideoPlayer activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.collection == null) {
            return;
        }
        NetUserCollection.DeleteUserCollection(Integer.parseInt(activity.collection.getId()),
                new NetBase.JsonToDataListener<Void>() {
                    @Override
                    public void onSuccess(int code, NetBase.NetData<Void> data) {
                        Toast.makeText(activity, R.string.del_success, Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }
                });
    }
}
