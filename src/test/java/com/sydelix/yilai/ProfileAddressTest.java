package com.sydelix.yilai;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sydelix.yilai.activity.AddUseAdressActivity;
import com.sydelix.yilai.activity.BaiduMapActivity;
import com.sydelix.yilai.activity.CompanyAddressActivity;
import com.sydelix.yilai.activity.HomeAddressActivity;
import com.sydelix.yilai.activity.PersonInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

import static com.sydelix.yilai.ProfileTest.back;
import static com.sydelix.yilai.ProfileTest.click;
import static com.sydelix.yilai.ProfileTest.login;
import static com.sydelix.yilai.ProfileTest.main;
import static com.sydelix.yilai.ProfileTest.open;
import static com.sydelix.yilai.ProfileTest.prefs;
import static com.sydelix.yilai.ProfileTest.text;
import static com.sydelix.yilai.ProfileTest.toast;
import static com.sydelix.yilai.ProfileTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Common addresses (list, add, edit, delete) and the company address. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAddressTest {
    private Backend be;

    @Before
    public void up() {
        be = Backend.start();
    }

    /** The texts of the list's rows, one row a line. */
    private static String rows(Activity home) {
        ListView list = home.findViewById(R.id.listview_adress);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount() - list.getFooterViewsCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            out.append(((TextView) row.findViewById(R.id.tv_adress_name)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.tv_adress_number)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.tv_adress_info)).getText()).append('\n');
        }
        return out.toString();
    }

    private static void waitRows(Activity home, String expected) {
        Screens.waitFor(() -> expected.equals(rows(home)));
    }

    /** Fills the address screen, picking the location in BaiduMapActivity, and saves it. */
    private static void save(Activity edit, String name, String phone, String detail, String location) throws Exception {
        type(edit, R.id.ed_adress_name, name);
        type(edit, R.id.ed_adress_number, phone);
        type(edit, R.id.ed_bc_adress, detail);
        if (location != null) {
            edit.findViewById(R.id.tv_loc_adress).performClick();
            Activity map = open(edit);
            assertTrue(map instanceof BaiduMapActivity);
            assertEquals("请选择地址", text(map, R.id.action_bar_title));
            type(map, R.id.baidu_map_address, location);
            map.findViewById(R.id.action_bar_right).performClick();
            back(edit, map);
            assertEquals(location, text(edit, R.id.tv_loc_adress));
        }
        click(edit, R.id.action_bar_right);
    }

    @Test
    public void addressesAreAddedEditedAndDeleted() throws Exception {
        login(null);
        Activity main = main();
        main.findViewById(R.id.rl_home_address).performClick();
        Activity home = open(main);
        assertTrue(home instanceof HomeAddressActivity);
        waitRows(home, "");

        home.findViewById(R.id.tv_add_adress).performClick();
        Activity add = open(home);
        assertTrue(add instanceof AddUseAdressActivity);
        click(add, R.id.action_bar_right);
        assertEquals("请输入联系人", toast());
        type(add, R.id.ed_adress_name, "王先生");
        click(add, R.id.action_bar_right);
        assertEquals("请输入手机号码", toast());
        save(add, "王先生", "13900001111", "", null);
        assertEquals("请填写完整的地址信息", toast());
        save(add, "王先生", "13900001111", "3号楼201", null);
        assertEquals("请填写完整的地址信息", toast());
        assertFalse(add.isFinishing());
        save(add, "王先生", "13900001111", "3号楼201", "北京市朝阳区建国路");
        back(home, add);
        waitRows(home, "王先生 13900001111 北京市朝阳区建国路\n");
        home.findViewById(R.id.tv_add_adress).performClick();
        add = open(home);
        save(add, "李女士", "13900002222", "8号", "上海市浦东新区世纪大道");
        back(home, add);
        waitRows(home, "王先生 13900001111 北京市朝阳区建国路\n李女士 13900002222 上海市浦东新区世纪大道\n");

        ListView list = home.findViewById(R.id.listview_adress);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity edit = open(home);
        assertEquals("编辑常用地址", text(edit, R.id.action_bar_title));
        assertEquals("8号", text(edit, R.id.ed_bc_adress));
        save(edit, "李小姐", "13900003333", "9号", null);
        back(home, edit);
        waitRows(home, "王先生 13900001111 北京市朝阳区建国路\n李小姐 13900003333 上海市浦东新区世纪大道\n");

        // swipe the first row to the left: its menu shows 删除
        View row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, y, 0));
        View delete = findText(row, "删除");
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        waitRows(home, "李小姐 13900003333 上海市浦东新区世纪大道\n");
        Activity again = Screens.start(HomeAddressActivity.class, null);
        waitRows(again, "李小姐 13900003333 上海市浦东新区世纪大道\n");
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void companyAddressIsSavedAndShownBack() throws Exception {
        String phone = login(null);
        Activity info = Screens.start(PersonInfoActivity.class, null);
        info.findViewById(R.id.user_level).performClick();
        Activity company = open(info);
        assertTrue(company instanceof CompanyAddressActivity);
        assertEquals("公司地址", text(company, R.id.action_bar_title));
        type(company, R.id.company_address_input, " ");
        click(company, R.id.company_address_confirm);
        assertEquals("公司地址不能为空", toast());
        type(company, R.id.company_address_input, "深圳市南山区科技园");
        click(company, R.id.company_address_confirm);
        back(info, company);
        assertEquals("深圳市南山区科技园", be.account(phone).get("companyAddress"));
        assertEquals("深圳市南山区科技园", text(info, R.id.tv_nick_title));
        assertEquals("深圳市南山区科技园", prefs().getString("companyAddress", ""));

        info.findViewById(R.id.user_level).performClick();
        company = open(info);
        assertEquals("深圳市南山区科技园", text(company, R.id.company_address_input));
        type(company, R.id.company_address_input, "深圳市福田区");
        click(company, R.id.company_address_confirm);
        back(info, company);
        assertEquals("深圳市福田区", be.account(phone).get("companyAddress"));
        assertTrue(Screens.text(Screens.start(PersonInfoActivity.class, null)).contains("公司地址\n深圳市福田区\n"));
    }
}
