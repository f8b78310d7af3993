/*
 * Robolectric tests drive the member screens only through their views, starting from two people
 * that setUp writes into the person database before it starts MemberActivity. A click or a row tap
 * makes the screen start a child activity for result. child() builds that activity from the
 * recorded intent, and back() hands the child's result to the parent so the list can reload before
 * shown() reads it. Rows are compared as "name|age|sex|phone;" strings. ProductTest imports the
 * static helpers here and reuses them.
 */
package com.sysazo.hotscalp.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.*;
import android.view.View;
import android.view.inputmethod.*;
import android.widget.*;

import com.sysazo.hairanalysis.R;
import com.sysazo.hotscalp.database.Person;
import com.sysazo.hotscalp.database.PersonSQLlite;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.File;

/** Members: list, search, add, open, modify, delete, and a member's reports. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MemberTest.ActiveIme.class)
public class MemberTest {
    /**
     * Reports the input method as active, so screen code that checks InputMethodManager.isActive()
     * takes its active branch. ProductTest applies this shadow too.
     */
    @Implements(InputMethodManager.class)
    public static class ActiveIme extends ShadowInputMethodManager {
        @Implementation
        protected boolean isActive() { return true; }
    }

    /**
     * Expected rows for the two seeded members, in the form rows() builds: fields joined by "|"
     * and each row closed by ";". Stored sex "1" shows as Woman and "0" as Man.
     */
    static final String A = "Alice|30|Woman|111;", B = "Bob|40|Man|222;";
    private PersonSQLlite db;
    private MemberActivity list;

    @Before
    public void setUp() {
        // The tests expect exactly these two rows, so each test relies on starting from an empty
        // database.
        db = new PersonSQLlite(RuntimeEnvironment.getApplication(), "scalp_person.db", null, 1);
        // Each entry holds the name, the age, the sex code and the phone, in that order.
        for (String[] m : new String[][]{{"Alice", "30", "1", "111"}, {"Bob", "40", "0", "222"}}) {
            Person p = new Person();
            p.setName(m[0]); p.setAge(m[1]); p.setSex(m[2]); p.setPhone(m[3]);
            db.addPerson(p);
        }
        // setup() runs create, start and resume, so the list is filled from both rows before any
        // test reads it.
        list = Robolectric.buildActivity(MemberActivity.class).setup().get();
    }

    /**
     * Reads the text of each id in turn, puts "|" after every id except the last and ";" after the
     * last. For example, name, age and phone on Alice's detail view give "Alice|30|111;".
     */
    static String texts(View v, int... ids) {
        String s = "";
        for (int id : ids) s += ((TextView) v.findViewById(id)).getText() + (id == ids[ids.length - 1] ? ";" : "|");
        return s;
    }

    /**
     * Asks the adapter for a new view at every position (no convertView), so all rows are read,
     * including rows that are not laid out on screen.
     */
    static String rows(Activity a, int id) {
        ListView lv = a.findViewById(id);
        String s = "";
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            s += texts(lv.getAdapter().getView(i, null, lv), R.id.row_text_1, R.id.row_text_2, R.id.row_text_3, R.id.row_text_4);
        return s;
    }

    /**
     * Each step is {query, "key" for the keyboard's search key or anything else for the button,
     * expected rows}. The toast is reset first, so only the step with the query "zz" may show the
     * `none` toast, and every other step must show no toast at all.
     */
    static void searches(Activity a, int box, int btn, int lv, String none, String[][] steps) {
        for (String[] s : steps) {
            ShadowToast.reset();
            a.<EditText>findViewById(box).setText(s[0]);
            if (s[1].equals("key")) a.<EditText>findViewById(box).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            else click(a, btn);
            assertEquals(s[2], rows(a, lv));
            assertEquals(s[0].equals("zz") ? none : null, ShadowToast.getTextOfLatestToast());
        }
    }

    static void click(Activity a, int... ids) {
        for (int id : ids) a.findViewById(id).performClick();
    }

    static void set(Activity a, int id, String s) {
        a.<TextView>findViewById(id).setText(s);
    }

    static <T extends Activity> T child(Activity parent, Class<T> c) {
        return Robolectric.buildActivity(c, shadowOf(parent).getNextStartedActivityForResult().intent).setup().get();
    }

    static <T extends Activity> T tap(Activity a, int lv, int pos, Class<T> c) {
        shadowOf(a.<ListView>findViewById(lv)).performItemClick(pos);
        return child(a, c);
    }

    static void back(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // The child's own intent is the one the parent started, so Robolectric can match it to the
        // pending request and deliver its result code and data to onActivityResult.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private String shown() {
        return rows(list, R.id.list_member);
    }

    /**
     * The report folder is external storage + "hairanalysis/report/" + the id of the first member
     * found under that name.
     */
    private File reports(String name) {
        return new File(Environment.getExternalStorageDirectory(), "hairanalysis/report/" + db.queryPerson(name).get(0).get_id());
    }

    /** The list shows every member: name, age, sex as a word, phone. */
    @Test
    public void listsMembers() {
        assertEquals(A + B, shown());
    }

    /** Find button and search key: a match filters, no match toasts and keeps the list, whose rows still open; empty lists all. */
    @Test
    public void searchesByButtonAndKey() {
        // Trace: "li" leaves Alice, "zz" toasts and keeps the current list (Alice only), ""
        // restores both, "bo" leaves Bob, and the last "zz" keeps both.
        searches(list, R.id.edit_member_find, R.id.btn_member_find, R.id.list_member, "No member found",
                new String[][]{{"li", "btn", A}, {"zz", "key", A}, {"", "key", A + B}, {"bo", "key", B},
                        {"", "btn", A + B}, {"zz", "btn", A + B}});
        // The last step left the full list, so position 1 is Bob.
        assertEquals("Bob", SettingTest.text(tap(list, R.id.list_member, 1, mem_detail_activity.class), R.id.detail_edit_member_name));
    }

    /** The add form refuses an empty name and age, then saves and the list shows the member. */
    @Test
    public void addsMember() {
        click(list, R.id.btn_member_add);
        mem_add_Activity form = child(list, mem_add_Activity.class);
        click(form, R.id.btn_confirm);
        // Confirming with nothing filled in stops at the name check first.
        assertEquals("The name must not be empty", ShadowToast.getTextOfLatestToast());
        set(form, R.id.insert_edit_name, "Carol");
        click(form, R.id.btn_confirm);
        assertEquals("The age must not be empty", ShadowToast.getTextOfLatestToast());
        // After a refused confirm the form must still be open.
        assertFalse(form.isFinishing());
        set(form, R.id.insert_edit_age, "25");
        set(form, R.id.insert_edit_phone, "333");
        // Woman is tapped before confirm, so Carol is stored with that sex.
        click(form, R.id.sex_woman, R.id.btn_confirm);
        back(list, form);
        assertEquals(A + B + "Carol|25|Woman|333;", shown());
    }

    /** A tapped row opens with its fields; modify saves name, sex (kept unless tapped), age and phone. */
    @Test
    public void opensAndModifiesMember() {
        mem_detail_activity d = tap(list, R.id.list_member, 0, mem_detail_activity.class);
        assertEquals("Alice|30|111;", texts(d.getWindow().getDecorView(), R.id.detail_edit_member_name,
                R.id.detail_edit_member_age, R.id.detail_edit_product_phone));
        set(d, R.id.detail_edit_member_name, "Alicia");
        set(d, R.id.detail_edit_member_age, "31");
        set(d, R.id.detail_edit_product_phone, "999");
        click(d, R.id.btn_modify);
        back(list, d);
        d = tap(list, R.id.list_member, 1, mem_detail_activity.class);
        // Only Bob's sex is tapped. Alice keeps her stored Woman, which shows that modify does not
        // reset an untapped sex.
        click(d, R.id.sex_woman, R.id.btn_modify);
        back(list, d);
        assertEquals("Alicia|31|Woman|999;Bob|40|Woman|222;", shown());
    }

    /** Delete, once confirmed, removes the member's row and report folder. */
    @Test
    public void deletesMember() {
        File dir = reports("Bob");
        // A sub-folder makes the report folder non-empty, so the delete must remove the folder
        // together with its contents.
        assertTrue(new File(dir, "r1").mkdirs());
        mem_detail_activity d = tap(list, R.id.list_member, 1, mem_detail_activity.class);
        click(d, R.id.detail_member_delete);
        // Nothing is deleted until the dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper by the click before the folder is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dir.exists());
        back(list, d);
        assertEquals(A, shown());
    }

    /** Reports grid: placeholder without a folder, a first report shown on return; a tap opens the report, a long press deletes it. */
    @Test
    public void showsOpensAndDeletesReports() {
        Activity d = tap(list, R.id.list_member, 0, mem_detail_activity.class);
        // Alice has no report folder yet, so the placeholder is visible.
        assertEquals(View.VISIBLE, d.findViewById(R.id.report_null).getVisibility());
        assertTrue(new File(reports("Alice"), "r0").mkdirs());
        // Making r0 alone does not change the screen. Pausing and then resuming makes it read the
        // folder again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(d);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(d);
        assertEquals(View.GONE, d.findViewById(R.id.report_null).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.report_view).getVisibility());
        File dir = reports("Bob");
        assertTrue(new File(dir, "r1").mkdirs() && new File(dir, "r2").mkdirs());
        d = tap(list, R.id.list_member, 1, mem_detail_activity.class);
        GridView grid = d.findViewById(R.id.report_view);
        // The file name at position 1 is taken from the adapter, so the test does not depend on
        // the order of r1 and r2.
        File r = new File(dir, (String) grid.getAdapter().getItem(1));
        grid.performItemClick(null, 1, 1);
        Intent it = shadowOf(d).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(r.getAbsolutePath(), it.getStringExtra("folder"));
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        // Item 0 of the long-press dialog deletes the report. Afterwards its folder is gone and
        // one entry is left.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertFalse(r.exists());
        assertEquals(1, grid.getAdapter().getCount());
    }
}
