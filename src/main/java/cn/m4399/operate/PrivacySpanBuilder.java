package cn.m4399.operate;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Builds the privacy sentence of a login page from its privacy group: the group's text followed by
 * each item's name, the links made clickable.
 */
public abstract class PrivacySpanBuilder {
    public CharSequence build(LoginParams params) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        PrivacyGroup group = params.getPrivacyGroup();
        if (group == null) {
            return text;
        }
        // The heading is the group's name, else its type read as a string resource id, else empty.
        text.append(group.getName() != null ? group.getName()
                : group.getType() != 0 ? ResUtil.getString(group.getType()) : "");
        PrivacyGroup.PrivacyItem[] items = group.getOperators();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                // Items are joined with "、", and "和" goes before the last one: three items A, B, C
                // give "A、B和C" after the heading.
                text.append(i == items.length - 1 ? "和" : "、");
            }
            int start = text.length();
            String name = items[i].getName();
            // An empty name adds nothing, so its link span covers no characters and cannot be
            // clicked.
            text.append(TextUtils.isEmpty(name) ? "" : name);
            if (items[i] instanceof PrivacyGroup.PrivacyLink) {
                final PrivacyGroup.PrivacyLink link = (PrivacyGroup.PrivacyLink) items[i];
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        onLinkClick(getActivity(widget), link);
                    }
                }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }

    public Activity getActivity(View view) {
        // The view's context must be an Activity, or the cast throws.
        return (Activity) view.getContext();
    }

    protected abstract void onLinkClick(Activity activity, PrivacyGroup.PrivacyLink link);
}
