/*
 * Ends a registration: its one button goes back to the login screen and closes this screen.
 */
package com.galbevel.EMBAGOLF.Login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galbevel.EMBAGOLF.R;
import com.galbevel.EMBAGOLF.Tools.baseActivity;

/**
 * 註冊成功：回登入頁
 */
public class Activity_Register_Success extends baseActivity {
    Button backLoginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_success);

        backLoginBtn = findViewById(R.id.backLoginBtn);
        backLoginBtn.setOnTouchListener(downtsp);
        backLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(Activity_Register_Success.this, Activity_Login.class);
                // If Activity_Login is already in the task, CLEAR_TOP pops everything above it and
                // SINGLE_TOP hands this intent to that existing instance; finish() still closes
                // this screen when no login screen was below it.
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(it);
                finish();
            }
        });
    }
}
