package com.dalritra.gof2d.sys;

import android.view.MotionEvent;

public interface IGofTouch {
    /**
     * タッチイベント系に使用するためのロック<br>
     */

    Object getLock();

    /**
     * 次に始まるタッチイベントからのマルチタッチの許可/不許可の変更<br>
     * 
     * @param enable
     */
    void enableMultiTouch(boolean enable);

    /**
     * マルチタッチが可能か否かを取得する
     * 
     * @return マルチタッチ可ならtrue
     */
    boolean isEnabledMultiTouch();

    /**
     * MotionEventをGofTouchクラス側へ渡すためのメソッド<br>
     * 
     * @param event
     */
    boolean onTouchEvent(MotionEvent event);

    /**
     * ロックを取得してイベント出力バッファへ出力<br>
     * 出力内容は<br>
     * <code>|Count|Ev1|(Ev2)(Ev3)...|</code> となっている。<br>
     * 
     * @return イベント数を返す
     */
    int procTouch();

    /**
     * 排他制御しないイベント出力が必要な場合<br>
     * 
     * @return イベント数を返す
     */
    int procTouchWithNoLock();

    /**
     * イベント出力先バッファを得る<br>
     * イベントのフォーマットは<br>
     * <code>|SessionId.1b|Kind.1b|tx.2b|ty.2b|befx.2b|befy.2b|</code> となっている<br>
     * 
     * @return バッファを返す
     */
    byte[] getTouchOutputBuffer();

    /**
     * セッションをすべてクリア
     */
    void clearSessions();

}
