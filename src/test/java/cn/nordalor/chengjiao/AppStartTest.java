package cn.nordalor.chengjiao;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.nordalor.chengjiao.activity.FlashActivity;
import cn.nordalor.chengjiao.activity.MainActivity;

public class AppStartTest extends JobTestBase {

    @Test
    public void splashExtractsDataAndOpensMain() {
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        settle();
        idleFor(2000);
        assertTrue(flash.isFinishing());
        MainActivity main = startedActivity(MainActivity.class);
        settle();
    }
}
