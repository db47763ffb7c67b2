/*
 * Builds the face-verification tip bubble from a tip's title, content and display duration, and
 * handles link taps in its content. The bubble registers this object as the content's label-click
 * callback, and onResult opens the tapped link against the activity saved by buildBubble, so
 * buildBubble must run before any click arrives.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.component.LoginPopup;

public class FaceVerifyBubble implements Callback<String> {

    private Activity activity;

    public Bubble buildBubble(Activity activity, FaceVerify.Tip faceVerifyInfo) {
        this.activity = activity;
        Bubble bubble = Bubble.create();
        View bubbleView = AppContext.inflate(ResUtil.getLayoutId("m4399_ope_face_verify_bubble"));
        bubble.setView(bubbleView);
        TextView titleView = bubbleView.findViewById(ResUtil.getViewId("m4399_ope_id_fv_title"));
        AlignTextView contentView = bubbleView.findViewById(ResUtil.getViewId("m4399_ope_id_fv_content"));
        contentView.setOnALabelClick(this);
        titleView.setText(faceVerifyInfo.title);
        // An empty title is removed from the layout, not just made invisible.
        titleView.setVisibility(TextUtils.isEmpty(faceVerifyInfo.title) ? View.GONE : View.VISIBLE);
        contentView.setAlignText(faceVerifyInfo.content, ResUtil.getColor("m4399_ope_color_deffffff"), 2.0F, 12);
        // Shown for the tip's configured duration; the second argument is passed as 0.
        bubble.setShowTime(faceVerifyInfo.display.duration, 0L);
        bubble.setWidth(activity.getResources().getDimensionPixelOffset(ResUtil.getDimenId("m4399_ope_banner_width")));
        // The offset is 0 only when the screen is immersive and the network is mobile.
        // Otherwise the bubble sits below the top inset.
        int dy = SdkConfig2.getInstance().isImmersive() && NetUtils.getType() == ConnectivityManager.TYPE_MOBILE ? 0 : Dimens.topInset(false, activity);
        bubble.setYOffset(dy);
        bubble.setTouchDismiss(true);
        return bubble;
    }

    @Override
    public void onResult(LoginResult<String> result) {
        // The result's data is the link to open, and this object is passed along again as the
        // callback.
        LoginPopup.openLink(activity, this, result.getData());
    }
}
