/*
 * Robolectric tests for points, the gift exchange and delivery addresses: each logs a user in,
 * taps through the screens and checks the shown text, the toasts and the user's records in the
 * test server's Store. Test data such as points, pay passwords and addresses is put in either
 * directly on the Store under its lock or through DefaultApiService calls, and results are read
 * back the same two ways. Moving between screens uses nextStarted to get the intent a tap started,
 * launch to run it, and returnResult to hand a finished screen's result back to the one that
 * opened it. Screens fill in asynchronously, so the helpers poll with waitFor instead of asserting
 * at once.
 */
package com.pelvelix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.mivevan.pelvelix.api.client.model.ServiceRequest;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.study.QueryGiftOrderRequest;
import com.mivevan.pelvelix.api.client.model.user.AddRecipientRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.GiftOrderInfo;
import com.mivevan.pelvelix.api.infos.UserAddressInfo;
import com.pelvelix.AppTestSupport;
import com.pelvelix.dddd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import apiserver.Store;
import apiserver.User;

import static com.pelvelix.AppTestSupport.app;
import static com.pelvelix.AppTestSupport.idle;
import static com.pelvelix.AppTestSupport.returnResult;
import static com.pelvelix.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Seeing points and giving them to another user, buying gifts with points and seeing the orders,
 * keeping delivery addresses, and the pay password these ask for.
 */
@RunWith(RobolectricTestRunner.class)
public class PointsGiftsAddressTest {

    /**
     * The Store is fetched fresh for each test; the User objects it hands out are the records the
     * server changes.
     */
    private Store store;

    @Before
    public void setUp() {
        store = AppTestSupport.server().store();
        // Every test starts without a session and logs in on its own.
        DefaultApiService.getDefaultApiService().logout();
    }

    @Test
    public void pointsAreSeenAndGivenToAnotherUserOnlyWithThePayPassword() {
        // 50 points with pay password "123456"; the friend is made with no points.
        User user = userWithPoints(50, "123456");
        User friend = AppTestSupport.newUser("pw");
        MainTabActivity main = openMeTab(user);
        main.findViewById(R.id.my_integral).performClick();
        Intent pointsIntent = AppTestSupport.nextStarted(main);
        final MyIntegralActivity points = AppTestSupport.launch(pointsIntent);
        // The total shown is the 50 points given by userWithPoints.
        assertEquals("总积分：50", text(points, R.id.integral));
        // The first pager page lists points earned.
        final View earned = page(points, 0);
        // Poll until the +50 line written by userWithPoints is shown.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppTestSupport.visibleTexts(earned).contains("+50");
            }
        });
        assertTrue(AppTestSupport.visibleTexts(earned).contains("开户奖励"));
        // The page's integral view shows the earned total.
        assertEquals("50", ((TextView) earned.findViewById(R.id.integral)).getText().toString());

        points.findViewById(R.id.giveBtn).performClick();
        Intent giveIntent = AppTestSupport.nextStarted(points);
        MyIntegralGiveActivity give = AppTestSupport.launch(giveIntent);
        text(give, R.id.integral, "20");
        // The recipient is named by the friend's no field.
        text(give, R.id.giver, friend.no);
        // A wrong pay password: the server refuses, and the screen must stay open.
        text(give, R.id.password, "654321");
        clickForToast(give.findViewById(R.id.okBtn), "支付密码错误");
        assertFalse(give.isFinishing());
        text(give, R.id.password, "123456");
        clickForToast(give.findViewById(R.id.okBtn), "转赠积分成功");
        assertTrue(give.isFinishing());
        synchronized (store) {
            // 50 - 20 = 30 left for the giver; 0 + 20 = 20 for the friend.
            assertEquals(30, user.integral);
            assertEquals(20, friend.integral);
        }

        // Giving the give screen's result back to the points screen is what makes it reload the
        // total.
        returnResult(points, giveIntent, give);
        assertEquals("总积分：30", text(points, R.id.integral));
        ((ViewPager) points.findViewById(R.id.tab_pager)).setCurrentItem(1);
        final View spent = page(points, 1);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppTestSupport.visibleTexts(spent).contains("-20");
            }
        });
        // The spent total is the 20 points just given.
        assertEquals("20", ((TextView) spent.findViewById(R.id.integral)).getText().toString());
    }

    @Test
    public void aGiftIsBoughtWithPointsToTheDefaultAddressAndTheOrderIsSeen() {
        User user = userWithPoints(100, "123456");
        MainTabActivity main = openMeTab(user);
        // addAddress saves it through the API as the default address.
        addAddress("王小明", "13800001111", "北京市海淀区", "学院路1号", true);

        main.findViewById(R.id.my_exchange).performClick();
        GiftStoreActivity storeScreen = AppTestSupport.launch(AppTestSupport.nextStarted(main));
        final AbsListView grid = listOf(storeScreen, R.id.gridview);
        // Four gifts must load; row 0 is the notebook at 20 points.
        AppTestSupport.waitFor(rows(grid, 4));
        Intent infoIntent = clickRow(storeScreen, grid, 0);
        GiftInfoActivity info = AppTestSupport.launch(infoIntent);
        assertEquals("笔记本", text(info, R.id.item_title));
        assertEquals("20", text(info, R.id.gold));
        // my_gold shows the user's 100 points.
        assertEquals("100", text(info, R.id.my_gold));

        info.findViewById(R.id.okBtn).performClick();
        Intent buyIntent = AppTestSupport.nextStarted(info);
        GiftBuyInfoActivity buy = AppTestSupport.launch(buyIntent);
        // The address is loaded asynchronously; the consignee's name appearing shows the default
        // address was picked.
        AppTestSupport.waitForText(buy, "王小明");
        assertEquals("学院路1号", text(buy, R.id.address));
        // pay enters "123456", the pay password set by userWithPoints.
        pay(buy, "兑换成功");
        assertTrue(buy.isFinishing());
        synchronized (store) {
            // 100 - 20 = 80.
            assertEquals(80, user.integral);
        }

        returnResult(info, buyIntent, buy);
        // Giving the buy result back to the info screen closes it as well.
        assertTrue(info.isFinishing());
        // The store's right title button opens the order list.
        storeScreen.findViewById(R.id.btn_right).performClick();
        MyGiftActivity orders = AppTestSupport.launch(AppTestSupport.nextStarted(storeScreen));
        AbsListView orderGrid = listOf(orders, R.id.gridview);
        AppTestSupport.waitFor(rows(orderGrid, 1));
        MyGiftOrderInfoActivity order = AppTestSupport.launch(clickRow(orders, orderGrid, 0));
        assertEquals("笔记本", text(order, R.id.item_title));
        assertEquals("兑换中", text(order, R.id.status));
        assertEquals("王小明", text(order, R.id.consignee));
        // The order's address is the district and the street address joined by a space.
        assertEquals("北京市海淀区 学院路1号", text(order, R.id.consignee_address));
    }

    @Test
    public void anAddressIsAddedEditedAndDeletedFromMyInfo() {
        User user = AppTestSupport.newUser("pw");
        MainTabActivity main = openMeTab(user);
        main.findViewById(R.id.avatar).performClick();
        MyInfoActivity myInfo = AppTestSupport.launch(AppTestSupport.nextStarted(main));
        myInfo.findViewById(R.id.addressLy).performClick();
        MyAddressListActivity list = AppTestSupport.launch(AppTestSupport.nextStarted(myInfo));
        AbsListView rows = listOf(list, R.id.pull_refresh_list);
        // with no address yet, the list says there is none
        final View noData = list.findViewById(R.id.no_data);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return noData.getVisibility() == View.VISIBLE;
            }
        });

        list.findViewById(R.id.btn_right).performClick();
        Intent addIntent = AppTestSupport.nextStarted(list);
        MyAddressEditActivity add = AppTestSupport.launch(addIntent);
        assertEquals("新增地址", text(add, R.id.title));
        text(add, R.id.name, "李雷");
        text(add, R.id.phone, "13900002222");
        text(add, R.id.postcode, "100083");
        text(add, R.id.area, "北京市");
        text(add, R.id.address, "学院路2号");
        clickForToast(add.findViewById(R.id.btn_right), "保存成功");
        // Giving the add screen's result back makes the list reload, so the new row appears.
        returnResult(list, addIntent, add);
        AppTestSupport.waitFor(rows(rows, 1));
        assertTrue(AppTestSupport.visibleTexts(rows).contains("学院路2号"));

        Intent editIntent = clickRow(list, rows, 0);
        MyAddressEditActivity edit = AppTestSupport.launch(editIntent);
        assertEquals("修改地址", text(edit, R.id.title));
        assertEquals("100083", text(edit, R.id.postcode));
        text(edit, R.id.address, "学院路3号");
        // Tapping defLy makes the address the default; the saved def flag checked below confirms
        // it.
        edit.findViewById(R.id.defLy).performClick();
        clickForToast(edit.findViewById(R.id.btn_right), "保存成功");
        returnResult(list, editIntent, edit);
        final AbsListView shown = rows;
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppTestSupport.visibleTexts(shown).contains("学院路3号");
            }
        });
        // Read back through the API, as a list of {address, def} pairs.
        List<Object[]> saved = addresses(user);
        assertEquals(1, saved.size());
        assertEquals("学院路3号", saved.get(0)[0]);
        assertEquals(Boolean.TRUE, saved.get(0)[1]);

        ListView inner = (ListView) rows;
        // The long-click listener is called directly with position 1, one past the list's header
        // row, so it targets the first address.
        inner.getOnItemLongClickListener().onItemLongClick(inner, inner.getChildAt(1), 1, 0);
        clickForToast(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn), "删除成功");
        assertTrue(addresses(user).isEmpty());
        // Checked at once with no wait, so the list's no-data view must already be shown when the
        // delete's toast appears.
        assertEquals(View.VISIBLE, noData.getVisibility());
    }

    @Test
    public void givingMoreThanTheBalanceIsCaughtBeforeAnyCall() {
        User user = userWithPoints(50, "123456");
        User friend = AppTestSupport.newUser("pw");
        // "pw" is the login password newUser was given.
        AppTestSupport.logIn(user, "pw");
        Intent intent = new Intent(app(), MyIntegralGiveActivity.class);
        // The integral extra gives the screen the balance of 50; asking for 60 exceeds it and is
        // refused with no call, so the toast is read at once.
        intent.putExtra("integral", 50);
        MyIntegralGiveActivity give = AppTestSupport.launch(intent);
        text(give, R.id.integral, "60");
        text(give, R.id.giver, friend.no);
        text(give, R.id.password, "123456");
        give.findViewById(R.id.okBtn).performClick();
        assertEquals("您的积分不足", ShadowToast.getTextOfLatestToast());
        assertFalse(give.isFinishing());
    }

    @Test
    public void pointsSpentMeanwhileMakeTheServerRefuseTheGiftAndTheBuyerIsTold() {
        // 30 points, enough at first for the 20-point gift.
        User user = userWithPoints(30, "123456");
        AppTestSupport.logIn(user, "pw");
        addAddress("王小明", "13800001111", "北京市海淀区", "学院路1号", true);
        GiftStoreActivity storeScreen = AppTestSupport.launch(GiftStoreActivity.class);
        AbsListView grid = listOf(storeScreen, R.id.gridview);
        AppTestSupport.waitFor(rows(grid, 4));
        GiftInfoActivity info = AppTestSupport.launch(clickRow(storeScreen, grid, 0));
        assertEquals("30", text(info, R.id.my_gold));
        synchronized (store) {
            // Spending 20 directly in the store leaves 10, below the gift's price, while the info
            // screen still shows 30.
            store.addPoints(user, -20, "发布悬赏");
        }

        info.findViewById(R.id.okBtn).performClick();
        GiftBuyInfoActivity buy = AppTestSupport.launch(AppTestSupport.nextStarted(info));
        AppTestSupport.waitForText(buy, "王小明");
        pay(buy, "兑换失败");
        assertFalse(buy.isFinishing());
        synchronized (store) {
            // 30 - 20 = 10; the refused exchange took nothing.
            assertEquals(10, user.integral);
        }
        assertTrue(orders().isEmpty());
    }

    @Test
    public void aGiftDearerThanThePointsShownIsRefusedOnItsPage() {
        Intent intent = new Intent(app(), GiftInfoActivity.class);
        intent.putExtra("gift_id", 3L);
        intent.putExtra("gift_title", "保温杯");
        intent.putExtra("integral", 200);
        // A price of 200 against a total of 100, so the info screen refuses it itself and starts
        // no buy screen.
        intent.putExtra("integral_total", 100);
        intent.putExtra("stock", 10);
        GiftInfoActivity info = AppTestSupport.launch(intent);
        info.findViewById(R.id.okBtn).performClick();
        assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
        assertNull(AppTestSupport.nextStarted(info));
    }

    @Test
    public void anotherAddressPickedFromTheListGoesOnTheOrder() {
        User user = userWithPoints(100, "123456");
        AppTestSupport.logIn(user, "pw");
        addAddress("王小明", "13800001111", "北京市海淀区", "学院路1号", true);
        // A second address that is not the default, so it only reaches the order if picked.
        addAddress("李雷", "13900002222", "上海市", "南京路8号", false);
        Intent intent = new Intent(app(), GiftBuyInfoActivity.class);
        intent.putExtra("gift_id", 1L);
        intent.putExtra("gift_num", 1);
        intent.putExtra("integral_num", 20);
        GiftBuyInfoActivity buy = AppTestSupport.launch(intent);
        AppTestSupport.waitForText(buy, "王小明");

        buy.findViewById(R.id.addressLy).performClick();
        Intent pickIntent = AppTestSupport.nextStarted(buy);
        MyAddressListActivity pick = AppTestSupport.launch(pickIntent);
        AbsListView rows = listOf(pick, R.id.pull_refresh_list);
        AppTestSupport.waitFor(rows(rows, 2));
        // Picking a row here starts no screen; the choice goes back to the buy screen through
        // returnResult.
        assertNull(clickRow(pick, rows, 1));
        returnResult(buy, pickIntent, pick);
        assertEquals("李雷", text(buy, R.id.name));
        assertEquals("南京路8号", text(buy, R.id.address));

        pay(buy, "兑换成功");
        List<GiftOrderInfo> orders = orders();
        assertEquals(1, orders.size());
        assertEquals("李雷", orders.get(0).getConsignee());
        // The order carries the picked address, district and street joined by a space.
        assertEquals("上海市 南京路8号", orders.get(0).getAddress());
    }

    @Test
    public void buyingWithoutAPayPasswordOffersToSetOneAndThenAsksForIt() {
        // Unlike userWithPoints, this user gets no pay password, so tapping exchange offers to set
        // one.
        User user = AppTestSupport.newUser("pw");
        AppTestSupport.logIn(user, "pw");
        addAddress("王小明", "13800001111", "北京市海淀区", "学院路1号", true);
        Intent intent = new Intent(app(), GiftBuyInfoActivity.class);
        intent.putExtra("gift_id", 1L);
        intent.putExtra("integral_num", 20);
        GiftBuyInfoActivity buy = AppTestSupport.launch(intent);
        AppTestSupport.waitForText(buy, "王小明");
        buy.findViewById(R.id.okBtn).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(AppTestSupport.visibleTexts(ask.getWindow().getDecorView()).contains("您还没有设置支付密码，现在去设置吗？"));
        ask.findViewById(R.id.okBtn).performClick();
        Intent setPay = AppTestSupport.nextStarted(buy);
        assertEquals(SetPayPwdActivity.class.getName(), setPay.getComponent().getClassName());
        // Type 2, the same value the short pay password test launches the screen with.
        assertEquals(2, setPay.getIntExtra("type", 0));

        // Delivering RESULT_OK as if the pay password had been set makes the app record it and
        // show the pay-password dialog with its edit_pwd field.
        shadowOf(buy).receiveResult(setPay, Activity.RESULT_OK, null);
        assertTrue(app().getmUser().getHasPayPassword());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.edit_pwd) != null);
    }

    @Test
    public void aShortPostCodeIsCaughtBeforeTheAddressIsSaved() {
        User user = AppTestSupport.newUser("pw");
        AppTestSupport.logIn(user, "pw");
        MyAddressEditActivity add = AppTestSupport.launch(MyAddressEditActivity.class);
        text(add, R.id.name, "李雷");
        text(add, R.id.phone, "13900002222");
        // Five digits, one short of the six the toast asks for.
        text(add, R.id.postcode, "10008");
        text(add, R.id.area, "北京市");
        text(add, R.id.address, "学院路2号");
        add.findViewById(R.id.btn_right).performClick();
        assertEquals("请输入6位邮政编码", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertTrue(addresses(user).isEmpty());
    }

    // ---------------------------------------------------------------- helpers

    /** A user whose account already holds points (with their log line) and a pay password. */
    private User userWithPoints(int points, String payPassword) {
        // Login password "pw"; addPoints also writes the "开户奖励" log line that the earned page
        // shows.
        User user = AppTestSupport.newUser("pw");
        synchronized (store) {
            user.payPassword = payPassword;
            store.addPoints(user, points, "开户奖励");
        }
        return user;
    }

    private MainTabActivity openMeTab(User user) {
        AppTestSupport.logIn(user, "pw");
        final MainTabActivity main = AppTestSupport.launch(MainTabActivity.class);
        main.findViewById(R.id.tab_me).performClick();
        // Waiting until the me tab shows the user's points proves the profile has loaded before
        // the caller taps on.
        final String points = String.valueOf(user.integral);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View v = main.findViewById(R.id.integral);
                // The integral view may not exist until the tab's layout is in place.
                return v != null && points.equals(((TextView) v).getText().toString());
            }
        });
        return main;
    }

    private void addAddress(String consignee, String phone, String district, String address, boolean def) {
        AddRecipientRequest request = new AddRecipientRequest();
        request.setConsignee(consignee);
        request.setPhoneNumber(phone);
        request.setDistrict(district);
        request.setAddress(address);
        request.setPostCode("100083");
        request.setDef(def);
        // A code of 0 is taken as success; anything else fails the test here.
        assertEquals(Integer.valueOf(0), DefaultApiService.getDefaultApiService().addRecipient(request).getCode());
    }

    /** The user's addresses in the stand-in as {address, def}. */
    private List<Object[]> addresses(User user) {
        // The query uses the logged-in session, and each address is checked to belong to the given
        // user.
        ServiceResponse<UserAddressInfo[]> r = DefaultApiService.getDefaultApiService().queryRecipient(new ServiceRequest());
        List<Object[]> out = new ArrayList<Object[]>();
        for (UserAddressInfo a : r.getData()) {
            assertEquals(Long.valueOf(user.uid), a.getUid());
            out.add(new Object[]{a.getAddress(), a.getDef()});
        }
        return out;
    }

    /** The logged-in user's gift orders as the stand-in keeps them. */
    private static List<GiftOrderInfo> orders() {
        // Uses the logged-in session, like addresses.
        return DefaultApiService.getDefaultApiService().queryGiftOrder(new QueryGiftOrderRequest()).getData().getList();
    }

    private static View page(MyIntegralActivity points, int position) {
        ViewPager pager = (ViewPager) points.findViewById(R.id.tab_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            TextView label = (TextView) child.findViewById(R.id.label);
            // Pages are matched by their label text rather than by child index, because
            // ViewPager's child order need not follow page positions; an AssertionError follows if
            // no page matches.
            String wanted = position == 0 ? "累积获取积分数" : "累积消费积分数";
            if (label != null && wanted.equals(label.getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no page " + position);
    }

    @SuppressWarnings("unchecked")
    private static AbsListView listOf(Activity activity, int id) {
        // Unwraps the pull-to-refresh container to the list inside it.
        return ((PullToRefreshAdapterViewBase<AbsListView>) activity.findViewById(id)).getRefreshableView();
    }

    private static Callable<Boolean> rows(final AbsListView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int n = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
                if (list instanceof ListView) {
                    // A ListView adapter's count includes header and footer rows, so they are
                    // taken off; for example 1 header and 2 addresses gives 3 - 1 = 2.
                    n -= ((ListView) list).getHeaderViewsCount() + ((ListView) list).getFooterViewsCount();
                }
                return n == count;
            }
        };
    }

    /** Taps the row at the data index (past any list header) and returns what the tap started. */
    private static Intent clickRow(Activity activity, AbsListView list, int index) {
        // Turns the data index into an adapter position; index 0 with one header row gives
        // position 1.
        int position = index + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
        // Runs pending work so the rows are laid out before getChildAt reads them.
        idle();
        // getChildAt counts the rows on screen, so the row must be visible from the top of the
        // list.
        list.performItemClick(list.getChildAt(position), position, 0);
        // Gives null when the tap started nothing.
        return AppTestSupport.nextStarted(activity);
    }

    /** Taps exchange on the order screen and gives the pay password 123456 in its dialog; the toast must say the text. */
    private static void pay(GiftBuyInfoActivity buy, String toast) {
        buy.findViewById(R.id.okBtn).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        ((EditText) pay.findViewById(R.id.edit_pwd)).setText("123456");
        clickForToast(pay.findViewById(R.id.okBtn), toast);
    }

    /** Clicks and waits for the next toast, which must say the text. */
    private static void clickForToast(View button, String text) {
        // Counting toasts before the click means a toast shown earlier cannot end the wait.
        final int before = ShadowToast.shownToastCount();
        button.performClick();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > before;
            }
        });
        // Only the latest toast is compared, so a toast shown after the awaited one would be
        // checked instead.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
