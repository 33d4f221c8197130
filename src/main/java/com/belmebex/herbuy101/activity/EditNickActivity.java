/*
 * Lets the user change a nickname: the current one arrives in the "nickname" extra and fills the
 * field, and OK hands the trimmed text back to the caller with result code 6 before closing.
 */
package com.belmebex.herbuy101.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belmebex.herbuy101.AymActivity;
import com.belmebex.herbuy101.R;

/**
 * 修改昵称页面
 */
public class EditNickActivity extends AymActivity implements
        View.OnClickListener {
    private Button ok;//完成
    private EditText etnickname; //输入框
    private String nickname; //昵称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editnick);
        initViews();
        // The second argument is passed as true to the shared title set-up.
        initActivityTitle(getString(R.string.editname), true);
        //接收昵称
        nickname = getIntent().getStringExtra("nickname");
        // Needs the "nickname" extra to be present to prefill the field.
        etnickname.setText(nickname.toString());

    }

    /**
     * 初始花控件
     */
    private void initViews() {
        etnickname = (EditText) findViewById(R.id.etnickname);
        ok = (Button) findViewById(R.id.ok);

        ok.setOnClickListener(this);
    }

    /**
     * 按钮监听事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ok:
                // Whitespace-only input counts as empty: a message is shown and the screen stays
                // open.
                if(etnickname.getText().toString().trim().isEmpty()){
                    toast.showToast("昵称不能为空");
                }else{
                    Intent intent = new Intent(this, UserInfoActivity1.class);
                    // The caller reads the trimmed text from the "nickname" extra of the result
                    // data.
                    intent.putExtra("nickname", etnickname.getText().toString().trim());
                    // 设置结果，并进行传送
                    this.setResult(6, intent);
                    finish();

                }
                break;
            default:
                break;
        }

    }


}
