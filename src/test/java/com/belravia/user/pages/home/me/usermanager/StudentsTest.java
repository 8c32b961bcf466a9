/*
 * Checks the student screens under Robolectric. StudentManagerActivity lists students, ticks the
 * default, edits and deletes; StudentAddOrUpdateActivity adds or edits one student;
 * SelectedStudentActivity picks one and returns it. Manager tests come in through the Me tab via
 * openManager and start from students 301 (default) and 302. Picker tests launch directly, with a
 * StudentVO holding only an id as the preselection. Tick state is read from the drawable resource
 * behind a row's image, and backend effects are read from the server's students map inside
 * synchronized (server).
 */
package com.belravia.user.pages.home.me.usermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.belravia.stub.server.BackendServer;
import com.belravia.user.AppTestBase;
import com.belravia.user.pages.HomeActivity;
import com.belravia.user.storage.vo.StudentVO;
import com.dradeno.user.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** 学员:J23 管理、J24 添加/编辑、J25 选择 */
public class StudentsTest extends AppTestBase {

    private static boolean ticked(View row) {
        ImageView icon = row.findViewById(R.id.selected_iamge);
        // Robolectric's drawable shadow records the resource a drawable came from. A row therefore
        // counts as ticked exactly when its image came from choice_2, with no bitmap comparison.
        return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.mipmap.choice_2;
    }

    private int defaults(int id) {
        synchronized (server) {
            // The flag is 1 for the default student and 0 for the others, as the tick assertions
            // pair them.
            return server.students.get(id).defaults;
        }
    }

    private static StudentVO student(String id) {
        // Only the id is set. The picker is expected to match its preselected row by this id
        // alone.
        return new Gson().fromJson("{\"id\":\"" + id + "\"}", StudentVO.class);
    }

    private StudentManagerActivity openManager() {
        login();
        HomeActivity home = meTab();
        home.findViewById(R.id.me_cyxy_view).performClick();
        StudentManagerActivity m = launch(StudentManagerActivity.class, nextStarted());
        // Waits until a student name appears, so callers get a manager whose list has loaded.
        waitFor(() -> shows(m, "小明"));
        return m;
    }

    // J23:列表、设默认、编辑、删除(确认、后台删除、发出删除广播)
    @Test
    public void manageStudents() {
        StudentManagerActivity m = openManager();
        ListView list = m.findViewById(R.id.list_view);
        List<View> r = rowViews(list);
        assertEquals(2, r.size());
        assertTrue(shows(m, "13900000002"));
        assertTrue(ticked(r.get(0)));

        r.get(1).findViewById(R.id.selected_iamge).performClick();
        // Ticking 302 moves the default on the server: 302 becomes 1 and 301 drops to 0, so one
        // student is default at a time.
        waitFor(() -> defaults(302) == 1);
        assertEquals(0, defaults(301));
        settle();
        // Rows are fetched again after settle, so the tick checks read what the list shows now
        // rather than the views taken before the change.
        r = rowViews(list);
        assertFalse(ticked(r.get(0)));
        assertTrue(ticked(r.get(1)));

        r.get(0).findViewById(R.id.bj_view).performClick();
        Intent edit = nextStarted();
        assertEquals(StudentAddOrUpdateActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("301", ((StudentVO) edit.getSerializableExtra("student")).getId());

        r.get(0).findViewById(R.id.sc_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.getWindow().getDecorView(), "确定");
        waitFor(() -> {
            synchronized (server) {
                return !server.students.containsKey(301);
            }
        });
        settle();
        assertEquals(1, rowViews(list).size());
        assertFalse(shows(m, "小明"));
        // The newest broadcast must be DELETE_SELECTED_USER carrying the deleted student 301.
        // SelectedStudentActivity reacts to this action in pickerReloadsAndForgetsDeleted.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent deleted = sent.get(sent.size() - 1);
        assertEquals(StudentManagerActivity.DELETE_SELECTED_USER, deleted.getAction());
        assertEquals("301", ((StudentVO) deleted.getSerializableExtra("student")).getId());
    }

    // J23 的规则:点当前默认学员不发请求;只剩一个学员时点选在默认与非默认间切换;删除可取消
    @Test
    public void defaultTickRules() {
        StudentManagerActivity m = openManager();
        ListView list = m.findViewById(R.id.list_view);
        rowViews(list).get(0).findViewById(R.id.selected_iamge).performClick();
        settle();
        // Tapping row 0, which is already the default, leaves the flags at 301 = 1 and 302 = 0.
        assertEquals(1, defaults(301));
        assertEquals(0, defaults(302));

        rowViews(list).get(0).findViewById(R.id.sc_view).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消");
        settle();
        assertEquals(2, rowViews(list).size());

        rowViews(list).get(1).findViewById(R.id.sc_view).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitFor(() -> rowViews(list).size() == 1);
        // With 301 the only student, each tap flips its flag. It goes from 1 to 0 and its tick
        // clears, then from 0 back to 1.
        rowViews(list).get(0).findViewById(R.id.selected_iamge).performClick();
        waitFor(() -> defaults(301) == 0);
        settle();
        assertFalse(ticked(rowViews(list).get(0)));
        rowViews(list).get(0).findViewById(R.id.selected_iamge).performClick();
        waitFor(() -> defaults(301) == 1);
    }

    // J24:添加学员(姓名、手机检查)→ RESULT_OK,列表重新加载显示新学员
    @Test
    public void addStudent() {
        StudentManagerActivity m = openManager();
        click(m, "+ 添加学员");
        Intent toAdd = nextStarted();
        StudentAddOrUpdateActivity a = launch(StudentAddOrUpdateActivity.class, toAdd);
        assertTrue(shows(a, "添加学员"));
        click(a, "保存");
        // Validation runs name first, then phone. The six-digit "139000" is refused, and the
        // eleven-digit number typed next passes.
        assertEquals("请输入学员姓名", ShadowToast.getTextOfLatestToast());
        type(a, R.id.name_value_view, "小华");
        type(a, R.id.phone_value_view, "139000");
        click(a, "保存");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(a, R.id.phone_value_view, "13900000009");
        click(a, "设为默认学员");
        click(a, "保存");
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        BackendServer.Student added;
        synchronized (server) {
            // findFirst().get() throws NoSuchElementException if no student with that name was
            // stored, failing the test there.
            added = server.students.values().stream().filter(s -> "小华".equals(s.student_name)).findFirst().get();
            assertEquals(1, added.user_id);
            assertEquals("13900000009", added.phone);
        }
        assertEquals(1, added.defaults);
        // Saving the new student as default clears the flag of 301, just as ticking a row does.
        assertEquals(0, defaults(301));

        // The add page's RESULT_OK is handed to the manager by the test itself. The list then
        // reloads to 3 rows.
        shadowOf(m).receiveResult(toAdd, Activity.RESULT_OK, new Intent());
        waitFor(() -> shows(m, "小华"));
        assertEquals(3, rowViews(m.findViewById(R.id.list_view)).size());
    }

    // J24:编辑学员,带入原值,保存后后台更新
    @Test
    public void editStudent() {
        StudentManagerActivity m = openManager();
        rowViews(m.findViewById(R.id.list_view)).get(1).findViewById(R.id.bj_view).performClick();
        StudentAddOrUpdateActivity a = launch(StudentAddOrUpdateActivity.class, nextStarted());
        assertTrue(shows(a, "编辑学员"));
        assertTrue(shows(a, "小红"));
        type(a, R.id.phone_value_view, "85551234");
        click(a, "保存");
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        synchronized (server) {
            assertEquals("85551234", server.students.get(302).phone);
            assertEquals("小红", server.students.get(302).student_name);
            // The edit keeps the name and leaves the default flag of 302 at 0, changing only the
            // phone.
            assertEquals(0, server.students.get(302).defaults);
        }
    }

    // J25:下单/报名页带当前学员打开选择页,点另一行把该学员返回
    @Test
    public void pickStudent() {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectedStudentActivity.class);
        intent.putExtra("student", student("301"));
        SelectedStudentActivity s = launch(SelectedStudentActivity.class, intent);
        waitFor(() -> shows(s, "小红"));
        ListView list = s.findViewById(R.id.list_view);
        List<View> r = rowViews(list);
        assertTrue(ticked(r.get(0)));
        assertFalse(ticked(r.get(1)));
        // The item click passes position 1 and id 1, matching row 1, the student 302.
        list.performItemClick(r.get(1), 1, 1);
        assertTrue(ticked(rowViews(list).get(1)));
        // The finish is checked only after passTime(500). The tick move can therefore be seen
        // before the page closes and returns 302 under "studentVO".
        passTime(500);
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertEquals("302", ((StudentVO) shadowOf(s).getResultIntent().getSerializableExtra("studentVO")).getId());
    }

    // J25 的规则:回到页面时重新加载;删除广播清除预选;“管理”打开学员管理
    @Test
    public void pickerReloadsAndForgetsDeleted() {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectedStudentActivity.class);
        intent.putExtra("student", student("301"));
        // Built with an ActivityController instead of launch(), so the test can pause and resume
        // the picker by hand.
        ActivityController<SelectedStudentActivity> c = Robolectric.buildActivity(SelectedStudentActivity.class, intent).setup();
        SelectedStudentActivity s = c.get();
        waitFor(() -> shows(s, "小红"));
        click(s, "管理");
        assertEquals(StudentManagerActivity.class.getName(), nextStarted().getComponent().getClassName());
        c.pause();
        synchronized (server) {
            // The new student gets user_id 1, the same owner that addStudent finds on a student
            // saved by the logged-in user, so the reload lists it.
            BackendServer.Student n = new BackendServer.Student();
            n.id = 399;
            n.user_id = 1;
            n.student_name = "小丽";
            n.phone = "13900000005";
            server.students.put(n.id, n);
        }
        Intent deleted = new Intent(StudentManagerActivity.DELETE_SELECTED_USER);
        deleted.putExtra("student", student("301"));
        RuntimeEnvironment.getApplication().sendBroadcast(deleted);
        settle();
        c.resume();
        waitFor(() -> shows(s, "小丽"));
        // Student 301 is still on the server and still listed. After the deletion broadcast,
        // though, no row may carry the preselection tick.
        for (View row : rowViews(s.findViewById(R.id.list_view))) {
            assertFalse(ticked(row));
        }
    }
}
