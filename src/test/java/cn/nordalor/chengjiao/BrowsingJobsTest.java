/*
 * Drives the browsing side of the app under Robolectric: home banners and hot lists, the factory
 * list with its dropdown filters, sorting and search, factory and expert detail pages, favourites,
 * and the jumps into ordering and the profile screens. Every test seeds data with installBaseData
 * first, builds activities through the full Robolectric lifecycle, and follows navigation by
 * popping intents from the application shadow's started-activity queue. For that reason the
 * helpers clear the queue after setup, so each later check sees only launches that the test's own
 * clicks caused. Lists are read through their adapters, not the views on screen, and only rows of
 * view type 0 count as items. Work that waits on the server (banner updates, reviews, favourites)
 * is awaited with waitFor or waitWhileTimePasses. Favourites are checked both in the local xUtils
 * table and in the server's own list.
 */
package cn.nordalor.chengjiao;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.image.AsyncDrawable;
import org.xutils.x;

import cn.nordalor.chengjiao.activity.ExpertActivity;
import cn.nordalor.chengjiao.activity.ExpertDetailActivity;
import cn.nordalor.chengjiao.activity.FactoryActivity;
import cn.nordalor.chengjiao.activity.FactoryDetailActivity;
import cn.nordalor.chengjiao.activity.FavoriteActivity;
import cn.nordalor.chengjiao.activity.FlashActivity;
import cn.nordalor.chengjiao.activity.LoginActivity;
import cn.nordalor.chengjiao.activity.MainActivity;
import cn.nordalor.chengjiao.activity.SearchFactoryActivity;
import cn.nordalor.chengjiao.activity.UserIsFactoryActivity;
import cn.nordalor.chengjiao.activity.UserIsShopActivity;
import cn.nordalor.chengjiao.activity.WebviewActivity;
import cn.nordalor.chengjiao.adapter.CommentDetailsAdapter;
import cn.nordalor.chengjiao.adapter.FavoriteFactorySetAdapter;
import cn.nordalor.chengjiao.bean.Favorites;
import cn.nordalor.chengjiao.bean.Supplier;
import cn.nordalor.chengjiao.vo.CommentsDetailsVo;
import cn.nordalor.util.Utils;

/**
 * Members used here but not declared (app, installBaseData, settle, idleFor, waitFor,
 * waitWhileTimePasses, startedActivity, text, click, type, toast, logIn and the account constants)
 * are inherited from JobTestBase.
 */
public class BrowsingJobsTest extends JobTestBase {

    /**
     * Base of the image URLs. holdImageLoads and the comment picture in the recycled-rows test
     * append relative paths to it, so a key only matches when the path is exactly the one the
     * seeded data uses.
     */
    private static final String IMG = "http://testworkers.example/img/";
    /**
     * The six seeded factories in the order the unfiltered list shows them. Tests compare whole
     * lists with equals, so both order and count matter.
     */
    private static final List<String> ALL = asList("花都锦华制衣厂", "番禺丽影服装厂", "海珠尚品制衣厂",
            "白云织艺工艺厂", "余杭美织服装厂", "增城恒达服饰厂");

    /**
     * xUtils 3.5.1 holds the target of x.image().loadDrawable only weakly (its FAKE_IMG_MAP is read,
     * never filled), so a GC in this busy JVM can drop the callback; the test holds those targets.
     */
    @SuppressWarnings("unchecked")
    private static void holdImageLoads(String... urls) throws Exception {
        // The loader class, its static map and its nested fake-view class are reached by name
        // through reflection; setAccessible is needed because they are not accessible from here.
        Class<?> loader = Class.forName("org.xutils.image.ImageLoader");
        Field map = loader.getDeclaredField("FAKE_IMG_MAP");
        map.setAccessible(true);
        Constructor<?> fake = Class.forName("org.xutils.image.ImageLoader$FakeImageView").getDeclaredConstructor();
        fake.setAccessible(true);
        // map.get(null) reads the static field. Each URL gets its own fake instance as a strong
        // value, so the entry keeps that load's target alive until the JVM ends.
        for (String url : urls) {
            ((Map<String, Object>) map.get(null)).put(IMG + url, fake.newInstance());
        }
    }

    /**
     * Runs MainActivity through create, start and resume, then lets posted work finish. It then
     * empties the started-activity queue, so activities launched during startup can't be mistaken
     * for ones a later click started.
     */
    private MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    /**
     * With a null key the intent has no extras. Extras are always strings, e.g. key "factoryId"
     * with value "6", so the screens under test read their ids as strings.
     */
    private <T extends Activity> T open(Class<T> type, String key, String value) {
        Intent intent = new Intent(app, type);
        if (key != null) {
            intent.putExtra(key, value);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Pops the next started intent and compares its class name. Each call consumes one entry, so
     * several checks must come in launch order, and a queue left uncleared gives a wrong match.
     */
    private void started(Class<?> type) {
        assertEquals(type.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the view
     * lacks it.
     */
    private static String tv(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts the list shows in its rows (footers left out). */
    private static List<String> rows(View root, int listId, int textId) {
        ListView lv = root.findViewById(listId);
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = lv.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) == 0) {
                texts.add(tv(adapter.getView(i, null, lv), textId));
            }
        }
        return texts;
    }

    private static List<String> rows(Activity a, int listId, int textId) {
        return rows(a.getWindow().getDecorView(), listId, textId);
    }

    private static List<String> factoryRows(Activity a) {
        return rows(a, R.id.lv_factorySet, R.id.tv_factoryItem_factoryname);
    }

    /**
     * Makes a fresh view for the position and passes the position as both position and id. A
     * listener that reads the id therefore sees the position, not the adapter's own getItemId.
     */
    private static void clickRow(ListView lv, int position) {
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    /**
     * Compares the toString of each adapter item, so the dropdown and menu adapters must hold
     * plain strings or items whose toString is the label. The first match wins; no match fails
     * with the missing text.
     */
    private static void clickText(ListView lv, String text) {
        for (int i = 0; i < lv.getCount(); i++) {
            if (text.equals(lv.getItemAtPosition(i).toString())) {
                clickRow(lv, i);
                return;
            }
        }
        throw new AssertionError(text + " not offered");
    }

    /** Opens a dropdown of the factory list and picks the entry with that text. */
    private void pick(FactoryActivity a, int checkBoxId, String value) {
        // Clicking the checkbox checks it and opens the dropdown. The popup is then taken as the
        // latest one the application shadow saw, so no other popup may open in between.
        CheckBox cb = a.findViewById(checkBoxId);
        cb.performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        clickText(popup.getContentView().findViewById(R.id.listviewcommon_1dp), value);
        // After a choice the popup must be dismissed and the checkbox unchecked again, otherwise
        // the next pick on the same box would close the dropdown instead of opening it.
        assertFalse(popup.isShowing());
        assertFalse(cb.isChecked());
    }

    /** Shows the "+" menu (R.menu.main) from that button and picks an entry. */
    private void menu(View button, String title) {
        button.performClick();
        // Here the popup's content view is itself the ListView, unlike the filter dropdowns where
        // the list sits inside a layout.
        clickText((ListView) shadowOf(app).getLatestPopupWindow().getContentView(), title);
    }

    private String serverFavorites() throws Exception {
        // Fetches the buyer's favourites straight from the server, using the token and userId that
        // Utils.getTokenVo keeps, so a logIn must have happened first.
        HttpURLConnection c = (HttpURLConnection) new URL(
                "https://api.shopapp.example/api/v1/customer/auth/myfavor").openConnection();
        c.setRequestProperty("token", Utils.getTokenVo(app).getToken());
        c.setRequestProperty("userId", Utils.getTokenVo(app).getUserId());
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter makes the whole body one token, so next returns the full JSON text.
            // An empty body would make next throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /**
     * Counts rows in the local Favorites table with that faviclass and favi_id. The tests expect 0
     * or 1, so a duplicate insert would show up as 2.
     */
    private long localFavorites(String type, String id) throws Exception {
        return x.getDb(CjApplication.daoConfig).selector(Favorites.class)
                .where("faviclass", "=", type).and("favi_id", "=", id).count();
    }

    @Test
    public void homeShowsRotatingBannersAndHotFactoriesAndExperts() throws Exception {
        // Three banners with three indicator dots, only the dot of the current page enabled. After
        // 5 s the pager is on page 1; after 10 s more it is back on 0. That is one step per 5 s
        // wrapping over three pages: 0, 1 at 5 s, 2 at 10 s, 0 at 15 s.
        installBaseData();
        MainActivity main = main();
        ViewPager ads = main.findViewById(R.id.vp_main_ads);
        ViewGroup dots = main.findViewById(R.id.ll_main_adsPointGroup);
        assertEquals(3, ads.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isEnabled());
        assertFalse(dots.getChildAt(1).isEnabled());
        idleFor(5000);
        assertEquals(1, ads.getCurrentItem());
        assertTrue(dots.getChildAt(1).isEnabled());
        assertFalse(dots.getChildAt(0).isEnabled());
        idleFor(10000);
        assertEquals(0, ads.getCurrentItem());
        assertTrue(dots.getChildAt(0).isEnabled());
        // The hot list shows only two of the six factories. Name, score and the city-district text
        // are read column by column from the same rows, so their orders line up.
        assertEquals(asList("花都锦华制衣厂", "海珠尚品制衣厂"), rows(main, R.id.lv_main_hotFactory, R.id.tv_factoryItem_factoryname));
        assertEquals(asList("4.7", "4.5"), rows(main, R.id.lv_main_hotFactory, R.id.tv_factoryItem_factoryscore));
        assertEquals(asList("广州市-花都区", "广州市-海珠区"), rows(main, R.id.lv_main_hotFactory, R.id.tv_factoryItem_factorypos));
        assertEquals(asList("陈立华版型工作室", "王敏工艺团队"), rows(main, R.id.lv_main_hotExpert, R.id.tv_expertItem_expertname));
        // Row 1 is the second hot entry, so the detail screen must show that factory and not the
        // first.
        clickRow(main.findViewById(R.id.lv_main_hotFactory), 1);
        assertEquals("海珠尚品制衣厂", text(startedActivity(FactoryDetailActivity.class), R.id.tv_factoryDetailsHeadline_factoryName));
        clickRow(main.findViewById(R.id.lv_main_hotExpert), 1);
        assertEquals("王敏工艺团队", text(startedActivity(ExpertDetailActivity.class), R.id.tv_exportDetailsHeadline_exportName));
    }

    @Test
    public void homeBannerKeepsItsPaceAfterAPause() throws Exception {
        installBaseData();
        // A controller is kept so the activity can be paused and resumed in place.
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        ViewPager ads = shown.get().findViewById(R.id.vp_main_ads);
        // Pausing 1 s in and resuming, then idling 5.5 s, must leave the pager exactly one page
        // on. Two schedules left running, or a step lost at the pause, would give another page.
        idleFor(1000);
        shown.pause().resume();
        idleFor(5500);
        assertEquals(1, ads.getCurrentItem());
    }

    @Test
    public void homeAfterSplashUpdateShowsServerBannersAndNewFactory() throws Exception {
        installBaseData();
        // The splash screen fetches fresh data. The wait ends once the first stored banner URL
        // carries the server's marker, and the extra 2 s lets the splash screen start
        // MainActivity.
        Robolectric.buildActivity(FlashActivity.class).setup();
        waitFor(() -> CjApplication.mainTopBannerSet.get(0).getUrl().contains("from=banner"));
        idleFor(2000);
        MainActivity main = startedActivity(MainActivity.class);
        settle();
        // Launches made during the splash screen are cleared, so the banner click below is the
        // next intent popped.
        shadowOf(app).clearNextStartedActivities();
        assertEquals(asList("花都锦华制衣厂", "天河云裳制衣厂"), rows(main, R.id.lv_main_hotFactory, R.id.tv_factoryItem_factoryname));
        ((ViewPager) main.findViewById(R.id.vp_main_ads)).getChildAt(0).performClick();
        WebviewActivity web = startedActivity(WebviewActivity.class);
        assertEquals("http://workers.example/wx/customer/supplierIntro?from=banner&site=chengjiao",
                shadowOf((WebView) web.findViewById(R.id.wv_lodeHtml)).getLastLoadedUrl());
    }

    @Test
    public void bannerWithoutLinkOpensNothingAndMiddleBannersOpenWebPages() throws Exception {
        installBaseData();
        MainActivity main = main();
        ViewPager ads = main.findViewById(R.id.vp_main_ads);
        // Banner 0 has no link, so clicking it must start nothing. Banner 1 hands its URL to
        // WebviewActivity in the webViewUrl extra.
        ads.getChildAt(0).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        ads.getChildAt(1).performClick();
        assertEquals("http://workers.example/wx/customer/supplierIntro?from=singlemessage&isappinstalled=0&site=chengjiao",
                startedActivity(WebviewActivity.class).getIntent().getStringExtra("webViewUrl"));
        // Buttons and page names are parallel arrays: button i must open the page at pages[i].
        int[] middle = {R.id.bt1, R.id.bt2, R.id.bt3};
        String[] pages = {"factory", "expert", "order"};
        for (int i = 0; i < 3; i++) {
            click(main, middle[i]);
            assertEquals("http://workers.example/wx/page/" + pages[i],
                    startedActivity(WebviewActivity.class).getIntent().getStringExtra("webViewUrl"));
        }
    }

    /** The web page as the middle banner opens it, its title arriving as the page loads. */
    private Button webPage(String page, String title) {
        // Opens the web screen directly with the same extra the middle buttons pass, checks the
        // URL was loaded, then fires the chrome client's title callback by hand, as a real page
        // load would.
        WebviewActivity web = open(WebviewActivity.class, "webViewUrl", "http://workers.example/wx/page/" + page);
        WebView view = web.findViewById(R.id.wv_lodeHtml);
        assertEquals("http://workers.example/wx/page/" + page, shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, title);
        return web.findViewById(R.id.bt_webview_skip);
    }

    @Test
    public void webPageTitleDecidesItsJumpButton() throws Exception {
        // Each page title picks the skip button's label and target. The factory title keeps its
        // own label, opens the factory list and finishes the web screen. The expert title gets a
        // different label and opens the expert list.
        installBaseData();
        Button skip = webPage("factory", "找工厂");
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals("找工厂", skip.getText().toString());
        skip.performClick();
        started(FactoryActivity.class);
        assertTrue(((Activity) skip.getContext()).isFinishing());
        skip = webPage("expert", "供应链专家");
        assertEquals("找专家", skip.getText().toString());
        skip.performClick();
        started(ExpertActivity.class);
        // On the order page the button needs an account. Signed out it opens login and leaves the
        // web screen open; after a factory login the same button opens the factory profile and
        // then finishes the screen.
        skip = webPage("order", "订单流程");
        assertEquals("工厂入驻", skip.getText().toString());
        skip.performClick();
        started(LoginActivity.class);
        assertFalse(((Activity) skip.getContext()).isFinishing());
        logIn(FACTORY, FACTORY_PASSWORD);
        shadowOf(app).clearNextStartedActivities();
        skip.performClick();
        started(UserIsFactoryActivity.class);
        assertTrue(((Activity) skip.getContext()).isFinishing());
        // A title with no mapping hides the button altogether.
        assertEquals(View.GONE, webPage("about", "关于我们").getVisibility());
    }

    @Test
    public void processTypeButtonsOpenTheFactoryListFilteredByType() throws Exception {
        installBaseData();
        MainActivity main = main();
        // buttons, services and expected are parallel arrays. The first seven buttons each preset
        // one service filter and its label; the last two show the default label and all six
        // factories.
        int[] buttons = {R.id.bt_main_toDaban, R.id.bt_main_toBaogongbaoliao, R.id.bt_main_toLailiaojiagong,
                R.id.bt_main_toTeshugongyi, R.id.bt_main_toWeizheng, R.id.bt_main_toChefeng, R.id.bt_main_toCaijian,
                R.id.bt_main_tomore, R.id.rl_main_toFactoryActivity};
        String[] services = {"打版", "报工报料", "来料加工", "特殊工艺", "围蒸", "车缝", "裁剪", "服务", "服务"};
        List<List<String>> expected = asList(asList("番禺丽影服装厂"), asList("余杭美织服装厂", "增城恒达服饰厂"),
                asList("海珠尚品制衣厂", "余杭美织服装厂"), asList("白云织艺工艺厂"), asList("增城恒达服饰厂"),
                asList("花都锦华制衣厂", "番禺丽影服装厂", "海珠尚品制衣厂"), asList("花都锦华制衣厂"), ALL, ALL);
        for (int i = 0; i < buttons.length; i++) {
            click(main, buttons[i]);
            FactoryActivity list = startedActivity(FactoryActivity.class);
            assertEquals(services[i], text(list, R.id.cb_factory_servicePop));
            assertEquals(expected.get(i), factoryRows(list));
        }
    }

    @Test
    public void factoryListFiltersByServiceCategoryAreaSortsAndSearches() throws Exception {
        // Picking a service enables the category filter, and each further filter narrows the list.
        // Choosing 花都区 leaves no factory, and switching to 番禺区 brings one back.
        installBaseData();
        FactoryActivity list = open(FactoryActivity.class, null, null);
        assertEquals(ALL, factoryRows(list));
        pick(list, R.id.cb_factory_servicePop, "车缝");
        assertEquals("车缝", text(list, R.id.cb_factory_servicePop));
        assertTrue(list.findViewById(R.id.cb_factory_categoryPop).isEnabled());
        assertEquals(asList("花都锦华制衣厂", "番禺丽影服装厂", "海珠尚品制衣厂"), factoryRows(list));
        pick(list, R.id.cb_factory_categoryPop, "童装");
        assertEquals("童装", text(list, R.id.cb_factory_categoryPop));
        assertEquals(asList("番禺丽影服装厂"), factoryRows(list));
        pick(list, R.id.cb_factory_areaPop, "花都区");
        assertEquals(asList(), factoryRows(list));
        pick(list, R.id.cb_factory_areaPop, "番禺区");
        assertEquals(asList("番禺丽影服装厂"), factoryRows(list));
        // The 全部 entry clears a filter and puts back the placeholder label. Clearing the service
        // also resets the category label and disables its box, so the full list returns.
        pick(list, R.id.cb_factory_areaPop, "全部");
        assertEquals("区域", text(list, R.id.cb_factory_areaPop));
        pick(list, R.id.cb_factory_servicePop, "全部");
        assertEquals("服务", text(list, R.id.cb_factory_servicePop));
        assertEquals("品类", text(list, R.id.cb_factory_categoryPop));
        assertFalse(list.findViewById(R.id.cb_factory_categoryPop).isEnabled());
        assertEquals(ALL, factoryRows(list));
        // The sort choice reorders all six rows without dropping any.
        pick(list, R.id.cb_factory_sortPop, "货期优先");
        assertEquals(asList("花都锦华制衣厂", "番禺丽影服装厂", "白云织艺工艺厂", "海珠尚品制衣厂", "余杭美织服装厂", "增城恒达服饰厂"),
                factoryRows(list));
        SearchView search = list.findViewById(R.id.sv_searchFactory);
        // The keyword matches a factory whose name doesn't contain it, so search must look beyond
        // the name. An empty query, even unsubmitted, restores all six rows.
        search.setQuery("绣花", true);
        assertEquals(asList("白云织艺工艺厂"), factoryRows(list));
        search.setQuery("", false);
        assertEquals(6, factoryRows(list).size());
        click(list, R.id.btn_return);
        assertTrue(list.isFinishing());
    }

    @Test
    public void aFilterOpenedOverAnotherAppliesToItself() throws Exception {
        installBaseData();
        FactoryActivity list = open(FactoryActivity.class, null, null);
        ((CheckBox) list.findViewById(R.id.cb_factory_servicePop)).performClick();
        // Picking in the area dropdown opened over it must set the area only and leave the service
        // placeholder untouched.
        pick(list, R.id.cb_factory_areaPop, "番禺区");
        assertEquals("番禺区", text(list, R.id.cb_factory_areaPop));
        assertEquals("服务", text(list, R.id.cb_factory_servicePop));
        assertEquals(asList("番禺丽影服装厂"), factoryRows(list));
    }

    @Test
    public void keywordSearchFromHomeAndSearchScreenOpensTheMatchingList() throws Exception {
        installBaseData();
        ((SearchView) main().findViewById(R.id.sv_searchFactory)).setQuery("丽影", true);
        FactoryActivity list = startedActivity(FactoryActivity.class);
        assertEquals("丽影", ((SearchView) list.findViewById(R.id.sv_searchFactory)).getQuery().toString());
        assertEquals(asList("番禺丽影服装厂"), factoryRows(list));
        SearchFactoryActivity search = open(SearchFactoryActivity.class, null, null);
        // The search screen's text plus button gives its own list: five factories match 女装, one of
        // the six does not.
        type(search, R.id.ed_searchActivity_content, "女装");
        click(search, R.id.bt_searchActivity_search);
        assertEquals(asList("花都锦华制衣厂", "番禺丽影服装厂", "海珠尚品制衣厂", "余杭美织服装厂", "增城恒达服饰厂"),
                factoryRows(startedActivity(FactoryActivity.class)));
        click(search, R.id.bt_searchActivity_toBack);
        assertTrue(search.isFinishing());
    }

    @Test
    public void factoryListPagesAndEndsWithFindExperts() throws Exception {
        installBaseData();
        // Adds 25 certified suppliers to the six seeded ones, 31 in all, with low scores.
        for (int i = 0; i < 25; i++) {
            Supplier s = new Supplier();
            s.setId(String.valueOf(100 + i));
            s.setName("测试工厂" + i);
            s.setStatus("Certified");
            s.setQuality_score("1.0");
            s.setDelivery_score("1.0");
            x.getDb(CjApplication.daoConfig).save(s);
        }
        FactoryActivity list = open(FactoryActivity.class, null, null);
        ListView lv = list.findViewById(R.id.lv_factorySet);
        // Only 20 rows load at first. Scrolling to the last position, the footer, loads the
        // remaining 11, giving 31.
        assertEquals(20, factoryRows(list).size());
        lv.setSelection(lv.getCount() - 1);
        waitFor(() -> factoryRows(list).size() == 31);
        // The second scroll puts position 31, the footer after the 31 items, on screen, and its
        // find-expert button opens the expert list.
        lv.setSelection(lv.getCount() - 1);
        waitFor(() -> lv.getLastVisiblePosition() == 31);
        lv.getChildAt(lv.getChildCount() - 1).findViewById(R.id.bt_factory_tofindexpert).performClick();
        startedActivity(ExpertActivity.class);
    }

    @Test
    public void distanceSortNeedsAPosition() throws Exception {
        installBaseData();
        FactoryActivity list = open(FactoryActivity.class, null, null);
        // Without a known position, distance sort shows a toast and leaves the list as it was.
        pick(list, R.id.cb_factory_sortPop, "距离优先");
        assertEquals("无法获取您当前的位置", toast());
        assertEquals(ALL, factoryRows(list));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(23.158);
        here.setLongitude(113.273);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Clears earlier toasts so the null check below sees only toasts from the reopened list,
        // which is opened after a last-known GPS position is set.
        ShadowToast.reset();
        list = open(FactoryActivity.class, null, null);
        pick(list, R.id.cb_factory_sortPop, "距离优先");
        assertNull(toast());
        assertEquals(asList("花都锦华制衣厂", "番禺丽影服装厂", "白云织艺工艺厂", "海珠尚品制衣厂", "增城恒达服饰厂", "余杭美织服装厂"),
                factoryRows(list));
        // Distances are shown in whole kilometres on each row. The detail page of factory 6, the
        // last row, must show the same value as its row.
        assertEquals(asList("28km", "27km", "1km", "9km", "57km", "1065km"),
                rows(list, R.id.lv_factorySet, R.id.tv_factoryItem_factorydistance));
        assertEquals("1065km", text(open(FactoryDetailActivity.class, "factoryId", "6"), R.id.tv_factoryDetailsHeadline_distance));
    }

    @Test
    public void factoryDetailShowsHeadIntroAndServerReviews() throws Exception {
        installBaseData();
        // Holds the two summary image loads before the detail page starts them, so the picture
        // count can reach 2.
        holdImageLoads("factory/1/summary1.jpg", "factory/1/summary2.jpg");
        clickRow(open(FactoryActivity.class, null, null).findViewById(R.id.lv_factorySet), 0);
        FactoryDetailActivity detail = startedActivity(FactoryDetailActivity.class);
        assertEquals("花都锦华制衣厂", text(detail, R.id.tv_factoryDetailsHeadline_factoryName));
        assertEquals("4.8", text(detail, R.id.tv_factoryDetailsHeadline_qscore));
        assertEquals("4.6", text(detail, R.id.tv_factoryDetailsHeadline_dscore));
        // The distance is empty because no position is known in this test, and the high-quality
        // icon shows for this factory's score.
        assertEquals("", text(detail, R.id.tv_factoryDetailsHeadline_distance));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_factoryDetailsHeadline_qscoreHigh).getVisibility());
        assertEquals("已验厂", text(detail, R.id.tv_factorydetails_state));
        assertEquals("150", text(detail, R.id.tv_factorydetails_factoryEmployees));
        assertEquals("12", text(detail, R.id.tv_factorydetails_factoryAge));
        assertEquals("广州市-花都区", text(detail, R.id.tv_factorydetails_zone));
        ViewGroup types = detail.findViewById(R.id.tl_factorydetails_type);
        // The last row of the service table pairs a service in column 0 with its categories in
        // column 1.
        TableRow row = (TableRow) types.getChildAt(types.getChildCount() - 1);
        assertEquals("裁剪", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals("梭织，针织", ((TextView) row.getChildAt(1)).getText().toString());
        ViewGroup pictures = detail.findViewById(R.id.ll_factorydetails_introImg);
        waitWhileTimePasses(() -> pictures.getChildCount() == 2);
        TabLayout tabs = detail.findViewById(R.id.factorydetails_tabs);
        // The reviews tab title gets its count only once the server's reviews arrive; the overall
        // score and both review texts are checked after that.
        waitFor(() -> "服务评价(2)".equals(tabs.getTabAt(1).getText().toString()));
        assertEquals("4.7", text(detail, R.id.tv_factorydetails_allScore));
        assertEquals(asList("裁片精准, 交期比约定提前两天.", "做工不错, 沟通顺畅."),
                rows(detail, R.id.lv_factorydetails_comments, R.id.tv_commentdetails_comment_text));
        // Factory 3 has scores low enough that both high-score icons are INVISIBLE, still taking
        // space, not GONE.
        FactoryDetailActivity low = open(FactoryDetailActivity.class, "factoryId", "3");
        assertEquals(View.INVISIBLE, low.findViewById(R.id.iv_factoryDetailsHeadline_qscoreHigh).getVisibility());
        assertEquals(View.INVISIBLE, low.findViewById(R.id.iv_factoryDetailsHeadline_dscoreHigh).getVisibility());
    }

    @Test
    public void expertListAndDetailShowTeamSkillsCustomersAndReviews() throws Exception {
        installBaseData();
        holdImageLoads("expert/1/summary.jpg");
        click(main(), R.id.rl_main_toExpertActivity);
        ExpertActivity experts = startedActivity(ExpertActivity.class);
        // The expert banner has two pages: page 0 has no link, page 1 opens the web screen. It
        // steps every 5 s, so 1 then back to 0.
        ViewPager ads = experts.findViewById(R.id.vp_expert_ads);
        assertEquals(2, ads.getAdapter().getCount());
        ads.getChildAt(0).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        ads.getChildAt(1).performClick();
        started(WebviewActivity.class);
        idleFor(5000);
        assertEquals(1, ads.getCurrentItem());
        idleFor(5000);
        assertEquals(0, ads.getCurrentItem());
        assertEquals(asList("陈立华版型工作室", "王敏工艺团队", "李强质量管控团队"), rows(experts, R.id.lv_expertSet, R.id.tv_expertItem_expertname));
        assertEquals(asList("4.9分", "4.6分", "4.3分"), rows(experts, R.id.lv_expertSet, R.id.tv_expertItem_expertscore));
        assertEquals(asList("15年", "10年", "8年"), rows(experts, R.id.lv_expertSet, R.id.tv_expertItem_experience));
        clickRow(experts.findViewById(R.id.lv_expertSet), 0);
        // The detail is built from the intent the row click queued, through a controller, so its
        // lifecycle can be driven later.
        ActivityController<ExpertDetailActivity> shown = Robolectric.buildActivity(ExpertDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        ExpertDetailActivity detail = shown.get();
        assertEquals("陈立华版型工作室", text(detail, R.id.tv_exportDetailsHeadline_exportName));
        assertEquals("4.9", text(detail, R.id.tv_exportDetailsHeadline_sscore));
        // Service years and count are shown as bare numbers here, while the list row above adds
        // units.
        assertEquals("15", text(detail, R.id.tv_exportDetailsHeadline_serviceTime));
        assertEquals("36", text(detail, R.id.tv_exportDetailsHeadline_serviceNum));
        assertEquals("版型设计,工艺指导", text(detail, R.id.tv_expertdetails_mpuTag));
        assertEquals(asList("陈立华", "周婷"), rows(detail, R.id.lv_expertdetails_mpuuser, R.id.tv_member_title));
        ViewGroup customers = detail.findViewById(R.id.ll_expertdetails_mpucustomer);
        assertEquals(2, customers.getChildCount());
        assertEquals("蓝湾女装", tv(customers.getChildAt(1), R.id.mpucustomer_item_name));
        waitFor(() -> "(2)".equals(text(detail, R.id.tv_expertdetails_commentTotle)));
        assertEquals(asList("版型调整很专业, 样衣一次通过.", "默认好评！！！"),
                rows(detail, R.id.lv_expertdetails_mpucomment, R.id.tv_commentdetails_comment_text));
        ViewGroup pictures = detail.findViewById(R.id.layout_expertdetails_teamIntroducePic);
        waitWhileTimePasses(() -> pictures.getChildCount() == 1);
        // Shown again, as after the dialer: the team picture still stands once.
        shown.pause().stop().restart().resume();
        settle();
        idleFor(100);
        assertEquals(1, pictures.getChildCount());
    }

    @Test
    public void teamMemberCardDialsAndSavesTheQrCode() throws Exception {
        installBaseData();
        holdImageLoads("expert/1/member1_qr.png");
        // Row 0 is the member with a QR code. Clicking a member opens a card dialog; its phone
        // text starts a dial intent with the member's number.
        ListView members = open(ExpertDetailActivity.class, "expertId", "1").findViewById(R.id.lv_expertdetails_mpuuser);
        clickRow(members, 0);
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        assertEquals("陈立华", tv(card.getWindow().getDecorView(), R.id.tv_memberitem_name));
        card.findViewById(R.id.tv_memberitem_tel).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000011", dial.getDataString());
        ImageView qrCode = card.findViewById(R.id.iv_memberitem_codeImg);
        // Waits until the QR image has replaced the loading placeholder, since the long press that
        // saves it needs the real image; the save ends with a toast.
        waitWhileTimePasses(() -> !(qrCode.getDrawable() instanceof AsyncDrawable));
        qrCode.performLongClick();
        waitWhileTimePasses(() -> "已保存至本地相册".equals(toast()));
        card.findViewById(R.id.tv_memberitem_cancel).performClick();
        assertFalse(card.isShowing());
        clickRow(members, 1);
        Dialog second = ShadowDialog.getLatestDialog();
        assertEquals("周婷", tv(second.getWindow().getDecorView(), R.id.tv_memberitem_name));
        // The second member has no QR code, so the whole code block is GONE.
        assertEquals(View.GONE, second.findViewById(R.id.ll_memberitem_codeImg).getVisibility());
    }

    /** Favourites one not yet favourited and takes it back, checking the server and the local table. */
    private void toggleFavourite(Activity detail, int buttonId, String type, String id, String serverKey) throws Exception {
        // The item must not be favourited yet. After each click the test waits for the new label
        // and the button to be enabled again, which marks the request as finished.
        Button favourite = detail.findViewById(buttonId);
        assertEquals("收藏", favourite.getText().toString());
        favourite.performClick();
        waitFor(() -> "已收藏".equals(favourite.getText().toString()) && favourite.isEnabled());
        assertEquals("收藏成功", toast());
        assertEquals(1, localFavorites(type, id));
        // The server JSON carries the id as an unquoted number after its key, e.g. "supplierId":2.
        // Both the local row and the server entry must appear, then both vanish after the second
        // click.
        assertTrue(serverFavorites().contains("\"" + serverKey + "\":" + id));
        favourite.performClick();
        waitFor(() -> "收藏".equals(favourite.getText().toString()) && favourite.isEnabled());
        assertEquals("取消收藏完成", toast());
        assertEquals(0, localFavorites(type, id));
        assertFalse(serverFavorites().contains("\"" + serverKey + "\":" + id));
    }

    @Test
    public void favouriteAFactoryAndAnExpert() throws Exception {
        installBaseData();
        logIn(BUYER, BUYER_PASSWORD);
        // Login copies the buyer's existing server favourites into the local table; the wait
        // covers both kinds.
        waitFor(() -> localFavorites("SupplierFavorites", "1") == 1 && localFavorites("MpuFavorites", "1") == 1);
        assertEquals("已收藏", text(open(FactoryDetailActivity.class, "factoryId", "1"), R.id.bt_factorydetails_toFavorite));
        assertEquals("已收藏", text(open(ExpertDetailActivity.class, "expertId", "1"), R.id.bt_expertdetails_toFavorite));
        // Factory 2 and expert 3 are not favourited by the buyer, so each can be toggled on and
        // off.
        toggleFavourite(open(FactoryDetailActivity.class, "factoryId", "2"), R.id.bt_factorydetails_toFavorite,
                "SupplierFavorites", "2", "supplierId");
        toggleFavourite(open(ExpertDetailActivity.class, "expertId", "3"), R.id.bt_expertdetails_toFavorite,
                "MpuFavorites", "3", "mpuId");
    }

    @Test
    public void favouriteNeedsLoginAndNetwork() throws Exception {
        installBaseData();
        // Kept through a controller, so the screen can be sent to the background while logging in
        // and brought back.
        ActivityController<FactoryDetailActivity> shown = Robolectric.buildActivity(FactoryDetailActivity.class,
                new Intent(app, FactoryDetailActivity.class).putExtra("factoryId", "1")).setup();
        FactoryDetailActivity factory = shown.get();
        assertEquals("收藏", text(factory, R.id.bt_factorydetails_toFavorite));
        // Signed out, the favourite button only opens login and shows no toast; the expert button
        // behaves the same.
        click(factory, R.id.bt_factorydetails_toFavorite);
        started(LoginActivity.class);
        shown.pause().stop();
        click(open(ExpertDetailActivity.class, "expertId", "2"), R.id.bt_expertdetails_toFavorite);
        started(LoginActivity.class);
        assertNull(toast());
        logIn(BUYER, BUYER_PASSWORD);
        waitFor(() -> localFavorites("SupplierFavorites", "1") == 1);
        // Back from the login screen, the factory shows the buyer's favourite.
        shown.restart().resume();
        assertEquals("已收藏", text(factory, R.id.bt_factorydetails_toFavorite));
        shadowOf(app).clearNextStartedActivities();
        // With the network off, a click shows the no-network toast and changes nothing: label,
        // local row and started activities all stay as they were.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        click(factory, R.id.bt_factorydetails_toFavorite);
        assertEquals("无网路链接,请检查网络", toast());
        settle();
        assertEquals("已收藏", text(factory, R.id.bt_factorydetails_toFavorite));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, localFavorites("SupplierFavorites", "1"));
    }

    private FavoriteActivity myFavourites() {
        // Switches the bottom tab to the mine page, then opens favourites from there, settling
        // after each step so the fragments are in place.
        MainActivity main = main();
        ((RadioGroup) main.findViewById(R.id.menugroup)).check(R.id.mineFrg);
        settle();
        click(main, R.id.rl_mine_toFavorite);
        FavoriteActivity favourites = startedActivity(FavoriteActivity.class);
        settle();
        return favourites;
    }

    private static View page(FragmentActivity a, int position) {
        // Finds the pager fragment by the tag a fragment pager adapter gives it,
        // android:switcher:<pagerId>:<position>. It returns null until that page has been created,
        // so getView would throw.
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_favorite_bady + ":" + position).getView();
    }

    @Test
    public void recycledRowsShowOnlyTheirOwnScoresPicturesAndExperience() throws Exception {
        installBaseData();
        // Clears expert 1's business age so its row hides the experience block.
        x.getDb(CjApplication.daoConfig).execNonQuery("update wks_mpu set business_age=null where id='1'");
        ExpertActivity experts = open(ExpertActivity.class, null, null);
        ListView lv = experts.findViewById(R.id.lv_expertSet);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals(View.GONE, row.findViewById(R.id.layout_expertItem_experience).getVisibility());
        // Reusing the same view for row 1 must show the block again with that expert's years; a
        // hidden state left over would fail here.
        lv.getAdapter().getView(1, row, lv);
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_expertItem_experience).getVisibility());
        assertEquals("10年", tv(row, R.id.tv_expertItem_experience));

        // Comment one has only a service score and a picture; comment two has delivery and quality
        // scores and no picture. Drawing the second into the first's view must switch the title,
        // show the delivery fields and hide the picture.
        CommentsDetailsVo service = new CommentsDetailsVo();
        service.setServiceScore("4.5");
        service.setCommentsImg(IMG + "comment.jpg");
        service.setCreatedTime("0");
        CommentsDetailsVo delivery = new CommentsDetailsVo();
        delivery.setDeliveryScore("4.0");
        delivery.setQualityScore("5.0");
        delivery.setCreatedTime("0");
        CommentDetailsAdapter comments = new CommentDetailsAdapter(experts, asList(service, delivery));
        row = comments.getView(0, null, lv);
        assertEquals("服务：", tv(row, R.id.tv_commentdetails_quantityscoreTitle));
        comments.getView(1, row, lv);
        assertEquals("交货：", tv(row, R.id.tv_commentdetails_quantityscoreTitle));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_commentdetails_deliveryscoreTitle).getVisibility());
        assertEquals("5.0", tv(row, R.id.tv_commentdetails_quantity_score));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_commentdetails_quantity_score).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_commentdetails_comment_img).getVisibility());
    }

    @Test
    public void favouriteFactoryPagesStopWhenAFavouriteHasNoStoredFactory() throws Exception {
        installBaseData();
        logIn(BUYER, BUYER_PASSWORD);
        waitFor(() -> localFavorites("SupplierFavorites", "1") == 1);
        // Adds a favourite whose factory id has no stored supplier.
        x.getDb(CjApplication.daoConfig).execNonQuery(
                "insert into wks_favorites (faviclass, favi_id) values ('SupplierFavorites', '99')");
        FactoryActivity host = open(FactoryActivity.class, null, null);
        ListView lv = new ListView(host);
        FavoriteFactorySetAdapter favourites = new FavoriteFactorySetAdapter(host, x.getDb(CjApplication.daoConfig));
        lv.setAdapter(favourites);
        // Loads the favourites before any row is drawn. Row 0 is the stored factory; drawing row 1
        // reaches the missing one, and the adapter then holds 2 entries with position 1 of view
        // type 2, the end marker, so no further page is asked for.
        favourites.reloadData();
        assertEquals("花都锦华制衣厂", tv(favourites.getView(0, null, lv), R.id.tv_factoryItem_factoryname));
        favourites.getView(1, null, lv);
        assertEquals(2, favourites.getCount());
        assertEquals(2, favourites.getItemViewType(1));
    }

    @Test
    public void factoryDetailAndFavouritesComeBackWhenTheSystemRecreatesThem() throws Exception {
        installBaseData();
        logIn(BUYER, BUYER_PASSWORD);
        waitFor(() -> localFavorites("SupplierFavorites", "1") == 1 && localFavorites("MpuFavorites", "1") == 1);
        ActivityController<FactoryDetailActivity> detail = Robolectric.buildActivity(FactoryDetailActivity.class,
                new Intent(app, FactoryDetailActivity.class).putExtra("factoryId", "1")).setup();
        TabLayout tabs = detail.get().findViewById(R.id.factorydetails_tabs);
        // Waits for the reviews first, so the recreate happens after the server data has arrived.
        waitFor(() -> "服务评价(2)".equals(tabs.getTabAt(1).getText().toString()));
        // After the system rebuilds the activity, the headline data and reviews must come back
        // without user action. The favourites screen must likewise rebuild both pager pages.
        detail.recreate();
        settle();
        assertEquals("150", text(detail.get(), R.id.tv_factorydetails_factoryEmployees));
        assertEquals(asList("裁片精准, 交期比约定提前两天.", "做工不错, 沟通顺畅."),
                rows(detail.get(), R.id.lv_factorydetails_comments, R.id.tv_commentdetails_comment_text));
        ActivityController<FavoriteActivity> favourites = Robolectric.buildActivity(FavoriteActivity.class).setup();
        settle();
        favourites.recreate();
        settle();
        assertEquals(asList("陈立华版型工作室"), rows(page(favourites.get(), 0), R.id.lv_favorite_item, R.id.tv_expertItem_expertname));
        assertEquals(asList("花都锦华制衣厂"), rows(page(favourites.get(), 1), R.id.lv_favorite_item, R.id.tv_factoryItem_factoryname));
    }

    @Test
    public void myFavouritesListsExpertsAndFactories() throws Exception {
        installBaseData();
        logIn(BUYER, BUYER_PASSWORD);
        waitFor(() -> localFavorites("SupplierFavorites", "1") == 1 && localFavorites("MpuFavorites", "1") == 1);
        FavoriteActivity favourites = myFavourites();
        assertEquals(asList("陈立华版型工作室"), rows(page(favourites, 0), R.id.lv_favorite_item, R.id.tv_expertItem_expertname));
        ((RadioGroup) favourites.findViewById(R.id.rg_favorite_menu)).check(R.id.favorite_factoryFrg);
        ViewPager pager = favourites.findViewById(R.id.vp_favorite_bady);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(asList("花都锦华制衣厂"), rows(page(favourites, 1), R.id.lv_favorite_item, R.id.tv_factoryItem_factoryname));
        clickRow(page(favourites, 1).findViewById(R.id.lv_favorite_item), 0);
        assertEquals("花都锦华制衣厂", text(startedActivity(FactoryDetailActivity.class), R.id.tv_factoryDetailsHeadline_factoryName));
        pager.setCurrentItem(0);
        assertEquals(R.id.favorite_expertFrg, ((RadioGroup) favourites.findViewById(R.id.rg_favorite_menu)).getCheckedRadioButtonId());
        clickRow(page(favourites, 0).findViewById(R.id.lv_favorite_item), 0);
        assertEquals("陈立华版型工作室", text(startedActivity(ExpertDetailActivity.class), R.id.tv_exportDetailsHeadline_exportName));
    }

    @Test
    public void emptyFavouritesLinkToTheLists() throws Exception {
        installBaseData();
        // The factory account has no favourites, so both pages show their empty layout with a
        // warning and a button in place of the list.
        logIn(FACTORY, FACTORY_PASSWORD);
        FavoriteActivity favourites = myFavourites();
        View experts = page(favourites, 0);
        View factories = page(favourites, 1);
        assertEquals(View.VISIBLE, experts.findViewById(R.id.ll_favorite_empty).getVisibility());
        assertEquals(View.GONE, experts.findViewById(R.id.lv_favorite_item).getVisibility());
        assertEquals("您尚未收藏任何供应链专家", tv(experts, R.id.tv_favorite_empty_warning));
        assertEquals("您尚未收藏任何工厂", tv(factories, R.id.tv_favorite_empty_warning));
        assertEquals("查看工厂", tv(factories, R.id.bt_favorite_empty_warning));
        // The factory page's button opens the factory list and finishes favourites. The expert
        // page's view is still held, so its button can be clicked afterwards.
        factories.findViewById(R.id.bt_favorite_empty_warning).performClick();
        started(FactoryActivity.class);
        assertTrue(favourites.isFinishing());
        assertEquals("查看供应链专家", tv(experts, R.id.bt_favorite_empty_warning));
        experts.findViewById(R.id.bt_favorite_empty_warning).performClick();
        started(ExpertActivity.class);
    }

    @Test
    public void orderFromFactoryDetailOpensOrderTabAndClosesTheList() throws Exception {
        installBaseData();
        FactoryActivity list = open(FactoryActivity.class, null, null);
        clickRow(list.findViewById(R.id.lv_factorySet), 1);
        FactoryDetailActivity detail = startedActivity(FactoryDetailActivity.class);
        // Ordering finishes the detail at once. The list closes later, so the test waits for it,
        // then MainActivity opens on the order tab showing the chosen factory, row 1, in its card.
        click(detail, R.id.bt_factorydetails_toOrder);
        assertTrue(detail.isFinishing());
        waitFor(list::isFinishing);
        MainActivity main = startedActivity(MainActivity.class);
        settle();
        assertEquals(R.id.orderFrg, ((RadioGroup) main.findViewById(R.id.menugroup)).getCheckedRadioButtonId());
        View card = main.findViewById(R.id.include_order_factory);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("番禺丽影服装厂", tv(card, R.id.tv_factoryItem_factoryname));
    }

    @Test
    public void orderFromExpertDetailOpensOrderTabAndClosesTheList() throws Exception {
        installBaseData();
        ExpertActivity experts = open(ExpertActivity.class, null, null);
        // Row 2 is the third expert, whose name must appear in the order tab's expert card once
        // the list has closed.
        clickRow(experts.findViewById(R.id.lv_expertSet), 2);
        ExpertDetailActivity detail = startedActivity(ExpertDetailActivity.class);
        click(detail, R.id.bt_expertdetails_toOrder);
        assertTrue(detail.isFinishing());
        waitFor(experts::isFinishing);
        MainActivity main = startedActivity(MainActivity.class);
        settle();
        assertEquals(R.id.orderFrg, ((RadioGroup) main.findViewById(R.id.menugroup)).getCheckedRadioButtonId());
        View card = main.findViewById(R.id.include_order_expert);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("李强质量管控团队", tv(card, R.id.tv_expertItem_expertname));
    }

    @Test
    public void plusMenuOpensProfilesOrLogin() throws Exception {
        installBaseData();
        MainActivity main = main();
        // Signed out, both menu entries lead to login. After a buyer login they open the factory
        // and shop profiles, and the factory list's own add button offers the same menu.
        menu(main.findViewById(R.id.bt_homefrg_add), "我是工厂");
        started(LoginActivity.class);
        menu(main.findViewById(R.id.bt_homefrg_add), "我是商家");
        started(LoginActivity.class);
        logIn(BUYER, BUYER_PASSWORD);
        shadowOf(app).clearNextStartedActivities();
        menu(main.findViewById(R.id.bt_homefrg_add), "我是工厂");
        started(UserIsFactoryActivity.class);
        menu(main.findViewById(R.id.bt_homefrg_add), "我是商家");
        started(UserIsShopActivity.class);
        FactoryActivity list = open(FactoryActivity.class, null, null);
        menu(list.findViewById(R.id.btn_add), "我是工厂");
        started(UserIsFactoryActivity.class);
    }
}
