/*
 * Shows how an activity calls SM. onCreate initializes the SDK with an id and asks for the first
 * ad, then sets the start time and interval. It also adds two untitled buttons: one requests the
 * first ad again and the other initializes the exit view. The back key is consumed and passed to
 * SM.showAD2 along with onClickListener, which decides what the dialog's buttons do.
 */
package com.manage;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 修改这个类实现调用方式
 */
public class Main extends Activity {

    /**
     * The positive button kills this process; the negative button and any other button leave the
     * app running.
     */
    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                    finish();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        setContentView(panel);

        /**
         * initSDK调用
         * id 如果已经有hdid,需要传入id作为统计使用；否则可以传空字符串 ""
         */
        SM.initSDK(this, "11929");

        SM.showAD1(this, 0);

        // Must come after initSDK or showAD1, because these setters use SM's shared delegate
        // without creating it.
        SM.setFirstTriggerAtTime(10);
        SM.setInterval(1);

        Button btn1 = new Button(this);
        btn1.setText("");
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SM.showAD1(Main.this, 0);
            }
        });
        Button btn2 = new Button(this);
        btn2.setText("");
        btn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SM.initAD2(Main.this);
            }
        });
        panel.addView(btn1);
        panel.addView(btn2);
    }

    /**
     * 返回事件监听,不需要更改
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
            SM.showAD2(this, onClickListener);
            // Returning true stops the default back action from closing the activity, so leaving
            // depends on the dialog's positive button.
            return true;
        } else
            return super.onKeyDown(keyCode, event);

    }

}
