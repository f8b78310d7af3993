/*
 * Lists stored people, searches them by name, and opens screens to add a person or edit one.
 * onCreate opens the person database, binds an adapter that starts empty and loads every row. The
 * search button and the keyboard's search action run the same lookup, and results coming back from
 * the add and detail screens trigger a full reload. When a search finds nothing, the list keeps
 * its last loaded rows and a toast is shown. A recursive directory delete and a path-based
 * deleteFile also live here.
 */
package com.sysazo.hotscalp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.hairanalysis.R;
import com.sysazo.hotscalp.adapter.MemberListAdapter;
import com.sysazo.hotscalp.database.Person;
import com.sysazo.hotscalp.database.PersonSQLlite;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MemberActivity extends Activity
        implements View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * These codes are used as request codes when starting the child screens, and they are matched
     * against the result code in onActivityResult.
     */
    private static final int INSERT_RESULTCODE = 1;    //增加返回值
    private static final int DELETE_RESULTCODE = 2;    //删除返回值
    private static final int UPDATE_RESULTCODE = 3; //更新返回值
    private ImageView btnAdd = null;
    private ImageView btnFind = null;
    private ListView member_list = null;
    private TextView textName = null;
    private TextView textAge = null;
    private TextView textSex = null;
    private TextView textphone = null;

    private EditText editfindView = null;

    private MemberListAdapter listAdapter;
    List<Person> personlist = null;
    private PersonSQLlite db;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on and hides the status bar while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.member_layout);
        initView();

        // The database must be open before query() below reads from it.
        db = new PersonSQLlite(this, "scalp_person.db", null, 1);

        // The adapter starts with an empty list, so the ListView is bound before the first load
        // replaces its rows.
        listAdapter = new MemberListAdapter(new ArrayList<Person>(), this);
        member_list.setAdapter(listAdapter);
        query();


        // The clicked position indexes the adapter, which holds the rows on screen.
        member_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Person person = listAdapter.getItem(position);
                Intent intent = new Intent(MemberActivity.this, mem_detail_activity.class);

                //为intent添加附加参数
                intent.putExtra("person", person);
                // The whole Person goes into the intent, so the detail screen gets its own copy of
                // the row's data.
                startActivityForResult(intent, UPDATE_RESULTCODE);

            }
        });
    }

    private void initView() {
        btnFind = findViewById(R.id.btn_member_find);
        btnAdd = findViewById(R.id.btn_member_add);
        btnAdd.setOnClickListener(this);
        btnFind.setOnClickListener(this);


        member_list = findViewById(R.id.list_member); //使用layout获取布局
        textName = findViewById(R.id.tittle_name);
        textAge = findViewById(R.id.tittle_age);
        textSex = findViewById(R.id.tittle_sex);
        textphone = findViewById(R.id.tittle_mobile);

        editfindView = findViewById(R.id.edit_member_find);
        editfindView.setOnEditorActionListener(this);

        textName.setText(R.string.str_name);
        textAge.setText(R.string.str_age);
        textphone.setText(R.string.str_phone);
        textSex.setText(R.string.str_sex);

    }

    @Override
    public void onClick(View v) {
        if (v == btnAdd) {
            Intent intent = new Intent(MemberActivity.this, mem_add_Activity.class);
            startActivityForResult(intent, INSERT_RESULTCODE);    //第二个参数requestCode请求码

        } else if (v == btnFind) {
            // Empty text shows everyone. Otherwise the name is looked up, and an empty result
            // keeps the current rows and shows a toast.
            String personName = String.valueOf(editfindView.getText());

            if (!personName.equals("")) {
                personlist = db.queryPerson(personName);
                if (personlist.size() == 0) {
                    Toast toast = Toast.makeText(this, R.string.str_member_not_find, Toast.LENGTH_SHORT);
                    toast.show();
                } else
                    loadData(personlist);
            } else
                query();
        }
    }

    private void query() {
        personlist = db.queryAllPerson();
        loadData(personlist);
    }

    /**
     * Replaces the adapter's rows and tells the ListView to redraw.
     */
    private void loadData(List<Person> list) {
        listAdapter.setList(list);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Switches on the child's result code, not the request code. Each of the three known codes
        // reloads every row; any other code, such as the cancel result from a plain back press,
        // leaves the list unchanged.
        switch (resultCode) {
            case INSERT_RESULTCODE:
                query();
                break;
            case UPDATE_RESULTCODE:  //符合sql语句获取新的列表
                query();
                break;
            case DELETE_RESULTCODE:
                query();
                break;
        }
    }

    /**
     * Deletes a directory tree depth-first. Files and subdirectories are removed before the
     * directory itself, and the walk stops at the first failure and returns false. A path that is
     * missing or names a file also returns false. For example, "a/b" becomes "a/b/" before the
     * File is built.
     */
    public boolean deleteDirectory(String sPath) {
        //如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator)) {
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        //如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        //删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            } //删除子目录
            else {
                // Recursion empties and removes each subdirectory before the loop moves on.
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }

            }
        }
        if (!flag) {
            return false;
        }

        //删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Overrides the Context method to take a full path rather than a private file name. It returns
     * false for directories and missing files, and otherwise returns the result of File.delete.
     */
    @Override
    public boolean deleteFile(String path) {
        File f = new File(path);
        if (f.isFile() && f.exists()) {
            return f.delete();
        }
        return false;
    }

    /**
     * Takes a View so it can be bound as a click handler, and acts as a back press.
     */
    public void onBack(View view) {
        this.onBackPressed();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Only the keyboard's search action is handled here.
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:

                InputMethodManager inputMethodManager =
                        (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);

                //判断是否处于激活状态
                if (inputMethodManager.isActive()) {
                    //参数1 获取焦点的View
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // Runs the same lookup as the search button.
                    String inputStr =  String.valueOf(editfindView.getText());

                    if (!inputStr.equals("")) {
                        personlist = db.queryPerson(inputStr);
                        if (personlist.size() == 0) {
                            Toast toast = Toast.makeText(this, R.string.str_member_not_find, Toast.LENGTH_SHORT);
                            toast.show();
                        } else
                            loadData(personlist);
                    } else
                        query();
                }
                return true;

            default:
                break;

        }
        // Other actions return false, so the editor's default handling applies.
        return false;
    }
}
