/*
 * Shows one stored member, lets the user edit or delete that member, and lists the member's report
 * folders from external storage. onCreate reads the Person passed as the "person" extra and fills
 * the form. onClick handles delete (after a confirmation dialog), modify, cancel, starting
 * detection and the sex toggle. onResume rescans <external storage>/hairanalysis/report/<member
 * id> each time the screen returns and fills two parallel lists: display names for
 * ReportListAdapter, and absolute paths used when a report is opened or deleted. Edits and
 * deletions finish the activity with result codes 3 and 2 for the caller.
 */
package com.sysazo.hotscalp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.hairanalysis.R;
import com.sysazo.hairanalysis.application.MyApplication;
import com.sysazo.hotscalp.adapter.ReportListAdapter;
import com.sysazo.hotscalp.database.Person;
import com.sysazo.hotscalp.database.PersonSQLlite;
import com.sysazo.hotscalp.util.PreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class mem_detail_activity extends Activity implements View.OnClickListener {
	private TextView textName;
	private TextView textAge;
	private TextView textSex;
	private TextView textphone;
	private Button btnDelete;
	private int id;
	private Person curperson;
	private Button btnCancel;
	private EditText nameView;
	private EditText ageView;
	private EditText phoneView;
	private ImageView imageWomen;
	private ImageView imageMan;
	private ImageView img_women;
	private ImageView img_man;
	private Button btnStart;
	private Button btn_modify;
	private GridView reportView;
	private TextView textreportnull;

	private PersonSQLlite db;
	@SuppressWarnings("unused")
	private static final int INSERT_RESULTCODE = 1;
	private static final int DELETE_RESULTCODE = 2;
	private static final int UPDATE_RESULTCODE = 3;
	/**
	 * Set in onCreate from the stored sex, then by tapping a sex image. Modify writes sex from
	 * this flag.
	 */
	private Boolean mbWomanSelect = false;
	/**
	 * Folder names shown in the grid. Index i here matches index i of mFullNameReportlist, because
	 * both lists are filled in the same loop.
	 */
	List<String> mReportlist;
	private String APPNAME = "hairanalysis";
	private String REPORT = "report";
	ReportListAdapter reportAdapter;

	/**
	 * Absolute paths of the report folders, looked up by grid position on tap and on delete.
	 */
	List<String> mFullNameReportlist;
	private PreferenceUtil preferenceUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to come before setContentView; the platform throws if it is
		// called later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		setContentView(R.layout.activity_detail_member);
		db = new PersonSQLlite(mem_detail_activity.this, "scalp_person.db",
				null, 1);
		preferenceUtil = new PreferenceUtil(getApplicationContext());
		btnDelete = findViewById(R.id.detail_member_delete);
		btnDelete.setOnClickListener(this);

		btnStart = findViewById(R.id.btn_startdetect);
		btnStart.setOnClickListener(this);

		btnCancel = findViewById(R.id.detail_member_cancel);
		btnCancel.setOnClickListener(this);
		
		btn_modify =findViewById(R.id.btn_modify);
		btn_modify.setOnClickListener(this);

		reportView = findViewById(R.id.report_view);
		textreportnull = findViewById(R.id.report_null);
		nameView = findViewById(R.id.detail_edit_member_name);
		ageView = findViewById(R.id.detail_edit_member_age);
		phoneView = findViewById(R.id.detail_edit_product_phone);

		img_women = findViewById(R.id.sex_woman);
		img_man = findViewById(R.id.sex_man);

		textName = findViewById(R.id.detail_text_member_name);
		textAge = findViewById(R.id.detail_text_product_age);
		textSex = findViewById(R.id.detail_text_product_sex);
		textphone = findViewById(R.id.detail_text_product_phone);
		imageWomen = findViewById(R.id.sex_woman);
		imageWomen.setOnClickListener(this);
		imageMan = findViewById(R.id.sex_man);
		imageMan.setOnClickListener(this);

		// The caller must pass a Person under "person"; its id also names the member's report
		// folder.
		curperson = (Person) this.getIntent().getSerializableExtra("person");
		id = curperson.get_id();

		nameView.setText(curperson.getName());
		ageView.setText(curperson.getAge());
		phoneView.setText(curperson.getPhone());
		// Any stored sex other than "0" counts as woman, which matches the "1" and "0" values
		// written on modify.
		mbWomanSelect = !curperson.getSex().equals("0");
		if (curperson.getSex().equals("0")) {
			img_man.setImageResource(R.drawable.man_sel);
			img_women.setImageResource(R.drawable.women_unsel);
		} else {
			img_man.setImageResource(R.drawable.man_unsel);
			img_women.setImageResource(R.drawable.women_sel);
		}

	}

	/**
	 * Deletes a directory tree depth first and returns true only if every entry and the directory
	 * itself were removed. A missing path or a plain file gives false. Deletion stops at the first
	 * failure and leaves the remaining entries in place. For example, if report/7 holds a.jpg and
	 * sub/b.jpg, then b.jpg and sub, along with a.jpg, are removed before 7 itself.
	 */
	public boolean deleteDirectory(String filePath) {
		boolean flag = false;
		// 如果filePath不以文件分隔符结尾，自动添加文件分隔符
		if (!filePath.endsWith(File.separator)) {
			filePath = filePath + File.separator;
		}
		File dirFile = new File(filePath);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		flag = true;
		File[] files = dirFile.listFiles();
		// 遍历删除文件夹下的所有文件(包括子目录)
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				// 删除子文件
				flag = new File(files[i].getAbsolutePath()).delete();
				if (!flag) {
					break;
				}
			} else {
				// 删除子目录
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag) {
					break;
				}
			}
		}
		if (!flag) {
			return false;
		}
		// 删除当前目录
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 删除单个文件或目录
	 * 
	 * @param filePath
	 * @return
	 */
	public boolean DeleteFolder(String filePath) {
		File file = new File(filePath);
		// A missing path gives false; a file is removed directly, and a directory goes through
		// deleteDirectory.
		if (!file.exists()) {
			return false;
		} else {
			if (file.isFile()) {
				return file.delete();
			} else {
				return deleteDirectory(filePath);
			}
		}
	}

	/**
	 * Lists the subdirectories of <external storage>/hairanalysis/report/<member id> and ignores
	 * plain files. Returns null when the member folder does not exist, and an empty list when it
	 * exists but holds no subfolders. mFullNameReportlist is replaced only in the non-null case.
	 */
	public List<String> GetReportList() {
		File sdDir = Environment.getExternalStorageDirectory();
		File reportfile = new File(sdDir + "/" + APPNAME, REPORT);
		if (reportfile.exists()) {

		} else {
			if (!reportfile.exists()) {

			}
		}

		File rootDir = new File(reportfile, Integer.toString(curperson
				.get_id()));
		if (rootDir.exists()) {
			List<String> reportlist = new ArrayList<String>();
			mFullNameReportlist = new ArrayList<String>();
			File files[] = rootDir.listFiles();

			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					String fullNameReport = files[i].getAbsolutePath();
					// The text after the last "/" is the folder name; for example,
					// ".../report/7/abc" gives "abc".
					String reportname = fullNameReport
							.substring(fullNameReport.lastIndexOf("/") + 1);
					reportlist.add(reportname);
					mFullNameReportlist.add(fullNameReport);
				}
			}
			return reportlist;
		} else {
			return null;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.detail_member_delete: {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						mem_detail_activity.this, 
						android.R.style.Theme_Material_Light_Dialog_Alert);
				builder.setTitle(R.string.str_delete_tip);
				builder.setMessage(R.string.str_delete_member_confirm);
				builder.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The id comes from the Person passed in; -1 is treated as no stored row
						// and only shows the failure toast.
						int delID = curperson.get_id();
						if (delID != -1) {
							// The database row is removed first, then the member's report folder,
							// found by the same id, is removed from external storage.
							db.deletePerson(delID);
							File reportfile = new File(Environment.getExternalStorageDirectory()
									+ "/"
									+ APPNAME, "report");
							if (reportfile.exists()) {
								File rootDir = new File(reportfile,
										Integer.toString(delID));
								if (rootDir.exists()) {

									deleteDirectory(rootDir.getAbsolutePath());

								}
							}
							Toast.makeText(mem_detail_activity.this,
									getString(R.string.str_delete_ok), Toast.LENGTH_SHORT).show();
							// Result code 2 reports a deletion to the caller before the screen
							// closes.
							setResult(DELETE_RESULTCODE);
							finish();
						} else {
							Toast.makeText(mem_detail_activity.this,
									getString(R.string.str_delete_failed), Toast.LENGTH_SHORT).show();
						}
					}
				});

				builder.setNegativeButton(R.string.str_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						});
				// This later call is the one in effect. With a null listener, the cancel button
				// just dismisses the dialog.
				builder.setNegativeButton(R.string.str_cancel,
						null);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.show();
			}
			break;
			case R.id.btn_startdetect: {
				// The member is stored on the application object and m_bLogined is set before
				// ReportActivity starts. The member is also passed as the "person" extra, with an
				// empty "folder".
				MyApplication app = (MyApplication) getApplication();
				app.setPerson(curperson);
				app.m_bLogined = true;
				Intent it = new Intent(mem_detail_activity.this, ReportActivity.class);
				it.putExtra("person", curperson);
				it.putExtra("folder", "");
				startActivity(it);
			}
			break;
			case R.id.sex_woman:
				mbWomanSelect = true;
				imageWomen.setImageResource(R.drawable.women_sel);
				imageMan.setImageResource(R.drawable.man_unsel);
				break;
			case R.id.sex_man:
				mbWomanSelect = false;
				imageWomen.setImageResource(R.drawable.women_unsel);
				imageMan.setImageResource(R.drawable.man_sel);
				break;
			case R.id.detail_member_cancel: {
				finish();
			}
			break;
			case R.id.btn_modify:{
				// Sex is written from mbWomanSelect rather than re-read from the stored value, so
				// the choice shown on screen is what gets saved.
				if (mbWomanSelect) {
					curperson.setSex("1");
				} else {
					curperson.setSex("0");
				}
				curperson.setName(nameView.getText().toString());
				curperson.setAge(ageView.getText().toString());
				curperson.setPhone(phoneView.getText().toString());
				// Every field is overwritten from the form without empty checks, so a cleared name
				// or age is saved as an empty string.
				db.updatePerson(curperson);
				Toast.makeText(mem_detail_activity.this, R.string.str_modify_ok,
						Toast.LENGTH_SHORT).show();
				// Result code 3 tells the caller that the member changed.
				setResult(UPDATE_RESULTCODE);
				finish();
			}
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The folder is rescanned on every resume, so report folders created while this screen was
		// in the background show up when it returns.
		mReportlist = GetReportList();
		// null means the member has no report folder yet; in that case the empty-state text is
		// shown instead of the grid.
		if (mReportlist != null) {
			textreportnull.setVisibility(View.GONE);
			reportView.setVisibility(View.VISIBLE);

			reportAdapter = new ReportListAdapter(mem_detail_activity.this,
					mReportlist);
			reportView.setAdapter(reportAdapter);
			reportView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Unlike the detect button, this path passes only the tapped folder's absolute
					// path; the member reaches ReportActivity through the application object.
					MyApplication app = (MyApplication) getApplication();
					app.setPerson(curperson);
					app.m_bLogined = true;
					Intent it = new Intent(mem_detail_activity.this,
							ReportActivity.class);
					it.putExtra("folder", mFullNameReportlist.get(position));
					startActivity(it);
				}
			});
			reportView .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,
                                               final int position, long id) {
                    // A long press offers a single delete item. Returning true consumes the long
                    // press, so the normal item click does not fire as well.
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            mem_detail_activity.this);
                    builder.setItems(new String[]{getString(R.string.str_compare_delete)},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DeleteFolder(mFullNameReportlist
                                            .get(position));
                                    // The list and adapter are rebuilt after each delete so
                                    // positions stay aligned with mFullNameReportlist.
                                    mReportlist = GetReportList();
                                    reportAdapter = new ReportListAdapter(
                                            mem_detail_activity.this, mReportlist);
                                    reportView.setAdapter(reportAdapter);
                                    reportAdapter.notifyDataSetChanged();
                                }
                            }).show();
                    return true;
                }
            });
		} else {
			textreportnull.setVisibility(View.VISIBLE);
			reportView.setVisibility(View.INVISIBLE);
		}

	}

}
