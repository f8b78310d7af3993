/*
 * Edits the texts for one detection type on a settings page: four result texts and four suggestion
 * texts, one pair per score level 0 to 3. They are stored under keys result[type][0..3] and
 * result[type][5..8] in the language file named by the owning SettingActivity. The constructor and
 * reloadConfig fill the eight fields from the file, and SaveConfig writes them back under the same
 * keys. SingleReport reads these keys, taking the result at the level and the suggestion at level
 * plus five; index 4 is never touched here.
 */
package com.sysazo.hotscalp.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sysazo.hairanalysis.R;
import com.sysazo.hotscalp.util.ConfigUtil;

public class SingleSuggestion {
    Context mContext = null;
    View mView = null;
    ConfigUtil config = null;

    int mDetectType = 0;
    /**
     * editText1 to editText4 hold the result texts for levels 0 to 3, and editText5 to editText8
     * hold the suggestion texts for the same levels.
     */
    EditText editText1;
    EditText editText2;
    EditText editText3;
    EditText editText4;
    EditText editText5;
    EditText editText6;
    EditText editText7;
    EditText editText8;
    TextView scorelevel1;
    TextView scorelevel2;
    TextView scorelevel3;
    TextView scorelevel4;
    TextView scorelevel5;
    TextView scorelevel6;
    TextView scorelevel7;
    TextView scorelevel8;

    /**
     * Taken from the SettingActivity that holds the page: the file for the current language, the
     * one SingleReport reads.
     */
    String FileName = "hotscalp_ch.properties";


    /**
     * The context must be a SettingActivity. Its FileName is copied once, so a later change there
     * is not seen by this object.
     */
    public SingleSuggestion(Context context, View view, int detectype){

        mContext = context;
        mView = view;
        config = new ConfigUtil(context);
        FileName = ((SettingActivity) context).FileName;
        editText1 = mView.findViewById(R.id.edit_1);
        editText2 = mView.findViewById(R.id.edit_2);
        editText3 = mView.findViewById(R.id.edit_3);
        editText4 = mView.findViewById(R.id.edit_4);
        editText5 = mView.findViewById(R.id.edit_5);
        editText6 = mView.findViewById(R.id.edit_6);
        editText7 = mView.findViewById(R.id.edit_7);
        editText8 = mView.findViewById(R.id.edit_8);
        scorelevel1 = mView.findViewById(R.id.scorelevel_1);
        scorelevel2 = mView.findViewById(R.id.scorelevel_2);
        scorelevel3 = mView.findViewById(R.id.scorelevel_3);
        scorelevel4 = mView.findViewById(R.id.scorelevel_4);
        scorelevel5 = mView.findViewById(R.id.scorelevel_5);
        scorelevel6 = mView.findViewById(R.id.scorelevel_6);
        scorelevel7 = mView.findViewById(R.id.scorelevel_7);
        scorelevel8 = mView.findViewById(R.id.scorelevel_8);

        mDetectType = detectype;
        // For detect type 2, editText1 to editText4 load result[2][0] to result[2][3], and
        // editText5 to editText8 load result[2][5] to result[2][8].
        String key = String.format("result[%d][%d]", mDetectType, 0);
        editText1.setText(config.getConfigProperties(FileName, key));
        key = String.format("result[%d][%d]", mDetectType, 1);
        editText2.setText(config.getConfigProperties(FileName, key));
        key = String.format("result[%d][%d]", mDetectType, 2);
        editText3.setText(config.getConfigProperties(FileName, key));
        key = String.format("result[%d][%d]", mDetectType, 3);
        editText4.setText(config.getConfigProperties(FileName, key));
        //跳过第4项
        key = String.format("result[%d][%d]", mDetectType, 5);
        editText5.setText(config.getConfigProperties(FileName, key));
        key = String.format("result[%d][%d]", mDetectType, 6);
        editText6.setText(config.getConfigProperties(FileName, key));
        key = String.format("result[%d][%d]", mDetectType, 7);
        editText7.setText(config.getConfigProperties(FileName, key));
        key = String.format("result[%d][%d]", mDetectType, 8);
        editText8.setText(config.getConfigProperties(FileName, key));
    }

    /**
     * Writes the same eight keys the constructor loaded, one call each, so fields and keys stay
     * paired by position; key index 4 keeps whatever the file already holds.
     */
    public void SaveConfig(){
        String key = String.format("result[%d][%d]", mDetectType, 0);
        config.writeDataToLocalFile(FileName, key, String.valueOf(editText1.getText()));
        key = String.format("result[%d][%d]", mDetectType, 1);
        config.writeDataToLocalFile(FileName, key, String.valueOf(editText2.getText()));
        key = String.format("result[%d][%d]", mDetectType, 2);
        config.writeDataToLocalFile(FileName, key, String.valueOf(editText3.getText()));
        key = String.format("result[%d][%d]", mDetectType, 3);
        config.writeDataToLocalFile(FileName, key, String.valueOf(editText4.getText()));
        //跳过第4项
        key = String.format("result[%d][%d]", mDetectType, 5);
        config.writeDataToLocalFile(FileName, key, String.valueOf(editText5.getText()));
        key = String.format("result[%d][%d]", mDetectType, 6);
        config.writeDataToLocalFile(FileName, key, String.valueOf(editText6.getText()));
        key = String.format("result[%d][%d]", mDetectType, 7);
        config.writeDataToLocalFile(FileName, key, String.valueOf(editText7.getText()));
        key = String.format("result[%d][%d]", mDetectType, 8);
        config.writeDataToLocalFile(FileName, key, String.valueOf(editText8.getText()));
    }

    /**
     * Repeats the constructor's loads. SettingActivity calls it after restoring defaults, so the
     * fields show the file again and any unsaved edits are dropped.
     */
    public void reloadConfig(){
        String key = String.format("result[%d][%d]", mDetectType, 0);
        editText1.setText(config.getConfigProperties(FileName, key));
        key = String.format("result[%d][%d]", mDetectType, 1);
        editText2.setText(config.getConfigProperties(FileName, key));
        key = String.format("result[%d][%d]", mDetectType, 2);
        editText3.setText(config.getConfigProperties(FileName, key));
        key = String.format("result[%d][%d]", mDetectType, 3);
        editText4.setText(config.getConfigProperties(FileName, key));
        //跳过第4项
        key = String.format("result[%d][%d]", mDetectType, 5);
        editText5.setText(config.getConfigProperties(FileName, key));
        key = String.format("result[%d][%d]", mDetectType, 6);
        editText6.setText(config.getConfigProperties(FileName, key));
        key = String.format("result[%d][%d]", mDetectType, 7);
        editText7.setText(config.getConfigProperties(FileName, key));
        key = String.format("result[%d][%d]", mDetectType, 8);
        editText8.setText(config.getConfigProperties(FileName, key));
    }
}
