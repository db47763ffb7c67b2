package cn.m4399.operate.component;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.OperateRouter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OperateActivityTest {
    public static class PageFragment extends Fragment {
    }

    @Test
    public void routerStartsHostWithFragmentAndExtrasAsArguments() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.init(game);
        OperateRouter.builder().setFragment(PageFragment.class).setTitle("页面").putExtra("k", "v")
                .start(game, OperateActivity.class);
        Intent intent = shadowOf(game).getNextStartedActivity();
        OperateActivity host = Robolectric.buildActivity(OperateActivity.class, intent).setup().get();
        Fragment page = host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(PageFragment.class, page.getClass());
        assertEquals("v", page.getArguments().getString("k"));
        assertEquals("页面", host.getTitle().toString());
    }
}
