/*
 * Runs the sign-up screens under Robolectric against the shared server object. A course page
 * starts AddSignUpActivity, the Me tab or a direct launch opens the sign-up list
 * SignUpMainActivity, and list rows open SignUpDetailActivity. Each test logs in first, then
 * launches every next screen from the intent the previous one started. Tests read the server to
 * check what a submit, cancel or delete wrote, and edit it beforehand to make the backend refuse a
 * change, always inside synchronized (server). The private helpers fetch a course from the course
 * list, build a StudentVO from JSON and read list rows through the unwrapped adapter.
 */
package com.belravia.user.pages.home.me.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.belravia.baselibs.https.HttpCallBack;
import com.google.gson.Gson;
import com.belravia.stub.server.BackendServer;
import com.belravia.user.AppTestBase;
import com.belravia.user.pages.HomeActivity;
import com.belravia.user.pages.bases.BaseInputActivity;
import com.belravia.user.pages.home.curriculum.CurriculumDetailActivity;
import com.belravia.user.pages.home.me.usermanager.SelectedStudentActivity;
import com.belravia.user.servers.AllInterfaceServer;
import com.belravia.user.storage.vo.CurriculumVO;
import com.belravia.user.storage.vo.StudentVO;
import com.belravia.user.storage.vo.order.SignUpVO;
import com.dradeno.user.R;

import org.junit.Test;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 预报名:从课程页报名(J43)、我的报名列表(J44)、报名详情(J45)
 */
public class SignUpsTest extends AppTestBase {

    /**
     * Action of the broadcast that tells AddSignUpActivity a student was deleted. The deleted
     * StudentVO travels under the key "student", and the add page clears its choice only when that
     * id is the one selected.
     */
    private static final String DELETED = "com.belravia.user.pages.home.me.usermanager.delete.selecte.duser.action";

    // J43 课程页"立即报名" → 添加报名(默认学员、缺课说明) → 提交 → 后端新增记录并打开我的报名
    @Test
    public void signUpFromCoursePage() {
        login();
        Activity detail = launch(CurriculumDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CurriculumDetailActivity.class).putExtra("curriculumVO", course("101")));
        click(detail, "立即报名");
        // getNextStartedActivity hands out each started intent once, so every later read returns
        // the next screen change, not this one again.
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(AddSignUpActivity.class.getName(), next.getComponent().getClassName());

        AddSignUpActivity add = launch(AddSignUpActivity.class, next);
        assertTrue(shows(add, "星光音乐") && shows(add, "钢琴启蒙班") && shows(add, "1500.00"));
        // The student line is the name and phone joined by two spaces, and student 301 is already
        // chosen without any pick, as the stored student_id confirms after the submit.
        assertTrue(shows(add, "小明  13900000001"));

        // 缺课说明经 BaseInputActivity 输入
        add.findViewById(R.id.qksm_des_view).performClick();
        // The note is typed on a separate BaseInputActivity and confirmed by its right header
        // view. That page must finish, and the add page then shows a filled marker instead of the
        // note text.
        Intent input = shadowOf(add).getNextStartedActivity();
        BaseInputActivity in = launch(BaseInputActivity.class, input);
        ((EditText) in.findViewById(R.id.input_editText)).setText("周三请假");
        in.findViewById(R.id.right_contentview).performClick();
        assertTrue(in.isFinishing());
        assertTrue(shows(add, "已填写"));

        click(add, "提交报名");
        settle();
        // The new record is expected under id 8004, next after the three records the server starts
        // with. It carries user 1, course 101, default student 301, the typed note and
        // order_status 1.
        synchronized (server) {
            BackendServer.SignUp s = server.signUps.get(8004);
            assertNotNull(s);
            assertEquals(1, s.user_id);
            assertEquals(101, s.course_id);
            assertEquals(301, s.student_id);
            assertEquals("周三请假", s.declares);
            assertEquals(1, s.order_status);
        }
        Intent list = shadowOf(add).getNextStartedActivity();
        // Checked through resolveActivity rather than getComponent, so the intent may name its
        // target either by class or by action, as long as it resolves to SignUpMainActivity.
        assertEquals(SignUpMainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(list, 0).activityInfo.name);
        assertTrue(add.isFinishing());
    }

    // J43 规则:选学员(J25 返回 studentVO)、学员被删除的广播清空选择、无学员时提示且不提交
    @Test
    public void addSignUpStudentRules() {
        login();
        Activity detail = launch(CurriculumDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CurriculumDetailActivity.class).putExtra("curriculumVO", course("103")));
        click(detail, "立即报名");
        Intent addIntent = shadowOf(detail).getNextStartedActivity();
        AddSignUpActivity add = launch(AddSignUpActivity.class, addIntent);
        assertTrue(shows(add, "小明"));

        add.findViewById(R.id.selected_student_view).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        assertEquals(SelectedStudentActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is opened with the currently chosen student, id 301, under "student". The
        // reply comes back under a different key, "studentVO".
        assertEquals("301", ((StudentVO) pick.getSerializableExtra("student")).getId());
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("studentVO", student("302", "小红", "13900000002")));
        assertTrue(shows(add, "小红  13900000002"));

        // 删除的是别的学员:选择不变
        add.sendBroadcast(new Intent(DELETED).putExtra("student", student("301", "小明", "13900000001")));
        settle();
        click(add, "提交报名");
        settle();
        synchronized (server) {
            assertEquals(302, server.signUps.get(8004).student_id);
        }

        // 删除已选学员:清空,提交时提示且不提交
        AddSignUpActivity again = launch(AddSignUpActivity.class, addIntent);
        assertTrue(shows(again, "小明"));
        again.sendBroadcast(new Intent(DELETED).putExtra("student", student("301", "小明", "13900000001")));
        settle();
        assertFalse(shows(again, "小明"));
        click(again, "提交报名");
        settle();
        // With no student the submit only shows the toast. The page stays open and the server
        // still holds 4 records: the 3 it started with plus 8004 from the earlier submit.
        assertEquals("请选择学员", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        synchronized (server) {
            assertEquals(4, server.signUps.size());
        }
    }

    // J44 我的 → 我的报名:列表按状态显示;取消报名(原因)、删除(确认)都改后端和行
    @Test
    public void mySignUpsCancelAndDelete() {
        login();
        HomeActivity home = meTab();
        home.findViewById(R.id.me_wdbm_view).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SignUpMainActivity.class.getName(), next.getComponent().getClassName());
        SignUpMainActivity main = launch(SignUpMainActivity.class, next);
        // Rows are read only once the adapter holds all three records of user 1, in the order
        // 8003, 8002, 8001.
        waitFor(() -> adapter(main).getCount() == 3);

        // 8003 已取消 / 8002 等待审核 / 8001 审核通过
        assertEquals("[飞跃体育, 已取消, 删除]", row(main, 0, R.id.org_name_view, R.id.state_view, R.id.managet_item1_view));
        assertEquals("[博雅英语, 等待审核, 查看详情, 取消报名]",
                row(main, 1, R.id.org_name_view, R.id.state_view, R.id.managet_item1_view, R.id.managet_item2_view));
        assertEquals("[少儿素描, 小明, 13900000001, 审核通过, 进入班课]",
                row(main, 2, R.id.name_view, R.id.stu_name_view, R.id.stu_phone_view, R.id.state_view, R.id.managet_item2_view));

        // 取消报名:底部原因框,默认第一条原因
        view(main, 1).findViewById(R.id.managet_item2_view).performClick();
        settle();
        assertTrue(shows(main, "请选择取消报名原因，报名一旦取消不可恢复！"));
        click(main, "确定");
        settle();
        synchronized (server) {
            assertEquals(3, server.signUps.get(8002).order_status);
            assertEquals("开课时间太久", server.signUps.get(8002).cancle_reason);
        }
        assertEquals("[已取消, 删除]", row(main, 1, R.id.state_view, R.id.managet_item1_view));

        // 删除:确认框 → 状态 4,行移除
        view(main, 0).findViewById(R.id.managet_item1_view).performClick();
        // Confirming the delete dialog gives 8003 status 4, and its row leaves the list. The old
        // row 1, 8002, moves up to position 0.
        clickInDialog("确定");
        settle();
        synchronized (server) {
            assertEquals(4, server.signUps.get(8003).order_status);
        }
        assertEquals(2, adapter(main).getCount());
        assertEquals("[博雅英语]", row(main, 0, R.id.org_name_view));
    }

    // J44 出错:后端拒绝(报名已被取消)时行保持原样;确认框取消不删除
    @Test
    public void mySignUpsRejectedChangesKeepRows() {
        login();
        SignUpMainActivity main = launch(SignUpMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), SignUpMainActivity.class));
        waitFor(() -> adapter(main).getCount() == 3);
        synchronized (server) {
            // The list still shows 8002 as waiting, but the server now has it cancelled. The
            // cancel request therefore meets an already cancelled record, and the row must keep
            // its waiting state.
            server.signUps.get(8002).order_status = 3;
        }
        view(main, 1).findViewById(R.id.managet_item2_view).performClick();
        settle();
        click(main, "确定");
        settle();
        assertEquals("[等待审核]", row(main, 1, R.id.state_view));

        view(main, 0).findViewById(R.id.managet_item1_view).performClick();
        // Dismissing the delete dialog with cancel sends nothing: 3 rows stay and 8003 keeps
        // status 3.
        clickInDialog("取消");
        settle();
        assertEquals(3, adapter(main).getCount());
        synchronized (server) {
            assertEquals(3, server.signUps.get(8003).order_status);
        }
    }

    // J44/J45 查看详情 → 详情页显示状态、时间、备注;取消报名后返回 RESULT_OK,列表重新加载
    @Test
    public void signUpDetailCancelRefreshesList() {
        login();
        SignUpMainActivity main = launch(SignUpMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), SignUpMainActivity.class));
        waitFor(() -> adapter(main).getCount() == 3);
        // Row 2 is the approved record 8001 for course 103. Its first action opens the detail page
        // with the record in the intent.
        view(main, 2).findViewById(R.id.managet_item1_view).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SignUpDetailActivity.class.getName(), open.getComponent().getClassName());
        SignUpDetailActivity approved = launch(SignUpDetailActivity.class, open);
        assertTrue(shows(approved, "审核通过") && shows(approved, "报名编号: 8001") && shows(approved, "报名时间: 2025-05-01 10:00:00")
                && shows(approved, "零基础") && shows(approved, "希望周六上午") && shows(approved, "少儿素描"));
        // 进入班课 → 课程页
        approved.findViewById(R.id.managet_item2_view).performClick();
        Intent course = shadowOf(approved).getNextStartedActivity();
        assertEquals(CurriculumDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("103", ((CurriculumVO) course.getSerializableExtra("curriculumVO")).getCourse_id());
        // 点课程那一栏 → 同一课程页
        click(approved, "少儿素描");
        // This read returns the intent from the course-line click, because the one from the button
        // click was already taken above.
        course = shadowOf(approved).getNextStartedActivity();
        assertEquals(CurriculumDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("103", ((CurriculumVO) course.getSerializableExtra("curriculumVO")).getCourse_id());

        view(main, 1).findViewById(R.id.managet_item1_view).performClick();
        Intent open2 = shadowOf(main).getNextStartedActivity();
        SignUpDetailActivity waiting = launch(SignUpDetailActivity.class, open2);
        assertTrue(shows(waiting, "等待审核"));
        waiting.findViewById(R.id.managet_item2_view).performClick();
        settle();
        ListView reasons = waiting.findViewById(R.id.selected_item_listview);
        // Clicking the head view of reason row 1 picks the second reason. The stored cancel_reason
        // therefore differs from the default first reason seen in the list test.
        reasons.getAdapter().getView(1, null, reasons).findViewById(R.id.baseviews_reason_head).performClick();
        click(waiting, "确定");
        settle();
        synchronized (server) {
            assertEquals(3, server.signUps.get(8002).order_status);
            assertEquals("班课位置太远不适合", server.signUps.get(8002).cancle_reason);
        }
        assertTrue(waiting.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(waiting).getResultCode());
        // The detail page only sets RESULT_OK and finishes. The test passes that result to the
        // list itself, and the list then reloads and shows row 1 as cancelled.
        shadowOf(main).receiveResult(open2, Activity.RESULT_OK, new Intent());
        settle();
        assertEquals("[已取消]", row(main, 1, R.id.state_view));
    }

    // J45 已取消的报名在详情页删除:确认后状态 4,返回 RESULT_OK;后端拒绝时页面保持
    @Test
    public void signUpDetailDelete() {
        login();
        SignUpMainActivity main = launch(SignUpMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), SignUpMainActivity.class));
        waitFor(() -> adapter(main).getCount() == 3);
        // Adapter item 0 is the cancelled record 8003. Both detail pages below are built from this
        // same intent.
        SignUpVO cancelled = (SignUpVO) adapter(main).getItem(0);
        Intent open = new Intent(main, SignUpDetailActivity.class).putExtra("signUpVO", cancelled);

        synchronized (server) {
            // With 8003 already at status 4 on the server, the backend refuses the delete and the
            // page must stay open. Resetting the status to 3 then lets the second page succeed.
            server.signUps.get(8003).order_status = 4;   // 已在别处删除
        }
        SignUpDetailActivity failed = launch(SignUpDetailActivity.class, open);
        assertTrue(shows(failed, "已取消") && shows(failed, "删除"));
        failed.findViewById(R.id.managet_item2_view).performClick();
        clickInDialog("确定");
        settle();
        assertFalse(failed.isFinishing());

        synchronized (server) {
            server.signUps.get(8003).order_status = 3;
        }
        SignUpDetailActivity page = launch(SignUpDetailActivity.class, open);
        page.findViewById(R.id.managet_item2_view).performClick();
        clickInDialog("确定");
        settle();
        synchronized (server) {
            assertEquals(4, server.signUps.get(8003).order_status);
        }
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    // ---- 帮助 ----

    /** 首页班课列表里的某门课(和课程行传给详情页的一样) */
    private CurriculumVO course(String id) {
        // A one-slot array lets the anonymous callback store the match, since a local it captures
        // must be effectively final.
        final CurriculumVO[] vo = new CurriculumVO[1];
        new AllInterfaceServer().getCourses(1, new HttpCallBack<CurriculumVO.CoursesInfo>() {
            @Override
            public void onSuccess(CurriculumVO.CoursesInfo data) {
                for (CurriculumVO c : data.getData()) {
                    // Ids are compared as text via String.valueOf. If no course matches, vo[0]
                    // stays null and the wait condition below is never met.
                    if (id.equals(String.valueOf(c.getCourse_id()))) {
                        vo[0] = c;
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> vo[0] != null);
        return vo[0];
    }

    private static StudentVO student(String id, String name, String phone) {
        // Gson sets only id, student_name and phone. Every other StudentVO field keeps its
        // default.
        return new Gson().fromJson("{\"id\":\"" + id + "\",\"student_name\":\"" + name + "\",\"phone\":\"" + phone + "\"}", StudentVO.class);
    }

    private static ListAdapter adapter(Activity a) {
        // Uses the first ListView under the root. A header or footer makes ListView wrap the
        // adapter, so wrappers are peeled off until positions match the app's own items.
        ListAdapter ad = find(root(a), ListView.class).get(0).getAdapter();
        while (ad instanceof WrapperListAdapter) {
            ad = ((WrapperListAdapter) ad).getWrappedAdapter();
        }
        return ad;
    }

    private static View view(Activity a, int position) {
        // Builds a fresh row from the adapter with no convertView. The result reflects the
        // adapter's current item even when no row is laid out on screen.
        return adapter(a).getView(position, null, find(root(a), ListView.class).get(0));
    }

    /** 一行里几个视图的文字(只取可见的) */
    private static String row(Activity a, int position, int... ids) {
        View v = view(a, position);
        StringBuilder sb = new StringBuilder("[");
        for (int id : ids) {
            TextView t = v.findViewById(id);
            if (t.getVisibility() == View.VISIBLE) {
                // sb starts as "[" with length 1, so a separator is added only from the second
                // visible text on. Texts hidden, A and B give "[A, B]".
                sb.append(sb.length() > 1 ? ", " : "").append(t.getText());
            }
        }
        return sb.append("]").toString();
    }

    private static void clickInDialog(String text) {
        // Works on the newest dialog and first asserts it is still showing, so a dismissed dialog
        // is never clicked.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        click(d.getWindow().getDecorView(), text);
    }
}
