/*
 * Turns Android MotionEvents into a byte stream of touch events for the engine. onTouchEvent maps
 * each pointer id to one of MAX_TOUCHSESSION_COUNT sessions. Under eventLock it queues DOWN, MOVE,
 * UP or CANCEL records in mEventList, using TouchEvent objects recycled from mEventPool. procTouch
 * (or procTouchWithNoLock) then writes the queue into touchOutputBuffer as a count byte followed
 * by records, returns the events to the pool, promotes anything parked in mEventListForNextTick
 * and applies the pending multi-touch setting. getTouchOutputBuffer is read after that pass, and
 * an optional native hook also sees the raw samples.
 */
package com.dalritra.gof2d.sys;

import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * タッチイベント関連<br>
 */
public class GofTouch implements IGofTouch {
    /**
     * Single monitor guarding the sessions, the event lists and the multi-touch flags; getLock
     * hands out this same object, so a caller can hold it around procTouchWithNoLock.
     */
    private Object eventLock = new Object();

    /**
     * Copied from multiTouchEnabledForNext at the end of each procTouchImpl, so a change made
     * through enableMultiTouch takes effect only after the next output pass.
     */
    private boolean isMultiTouchEnabled = true;// 現在動作しているタッチイベント進行にマルチタッチの機能を許可するか否か
    private boolean multiTouchEnabledForNext = true;// 次に始まるタッチイベントでマルチタッチの機能を許可するか否か

    // touch system
    private static final int TOUCH_TYPE_DOWN = GofDefine._TOUCH_EVT_PRESSED;
    private static final int TOUCH_TYPE_UP = GofDefine._TOUCH_EVT_RELEASED;
    private static final int TOUCH_TYPE_CANCEL = GofDefine._TOUCH_EVT_CANCELED;
    private static final int TOUCH_TYPE_MOVE = GofDefine._TOUCH_EVT_MOVED;

    private static final int MAX_TOUCHSESSION_COUNT = GofDefine.TOUCH_SESSION_MAX;// セッション総数（同時に持つことのできるタッチ数）
    private static final int MAX_TOUCHEVENT_COUNT = GofDefine.TOUCH_EVENT_MAX;// 一度に送るタッチイベント数の最大数

    private int mBusySessionCount = 0;// 使用中のセッション数

    /**
     * One count byte, then room for MAX_TOUCHEVENT_COUNT records of TOUCH_UNIT_SIZE bytes each;
     * the same array is rewritten on every pass, so its contents hold only until the next
     * procTouch or clearSessions.
     */
    private byte[] touchOutputBuffer = new byte[1 + MAX_TOUCHEVENT_COUNT * GofDefine.TOUCH_UNIT_SIZE];// 出力バッファ

    private TouchSession[] mSessionBusyPool = new TouchSession[MAX_TOUCHSESSION_COUNT];// セッション（配列番号とpointer_idは対応）
    private ArrayList<TouchEvent> mEventPool = new ArrayList<TouchEvent>();// 未使用イベントのプール
    private ArrayList<TouchEvent> mEventList = new ArrayList<TouchEvent>();// 出力用リスト
    private ArrayList<TouchEvent> mEventListForNextTick = new ArrayList<TouchEvent>();// 次回用保存バッファ

    /**
     * Preallocates one session per slot index and MAX_TOUCHEVENT_COUNT events; these pooled events
     * are the objects moved back and forth between mEventPool and mEventList.
     */
    public GofTouch(GofManagerBase mgr) {

        // セッション、イベントの作成
        for (int i = 0; i < MAX_TOUCHSESSION_COUNT; i++) {
            mSessionBusyPool[i] = new TouchSession(i);
        }
        mBusySessionCount = 0;
        for (int i = 0; i < MAX_TOUCHEVENT_COUNT; i++) {
            mEventPool.add(new TouchEvent());
        }

    }

    @Override
    public Object getLock() {
        return eventLock;
    }

    /**
     * 次に始まるタッチイベントからのマルチタッチの許可/不許可を設定<br>
     * 
     * @param enableMultiTouch
     */
    @Override
    public void enableMultiTouch(boolean enableMultiTouch) {
        synchronized (eventLock) {
            this.multiTouchEnabledForNext = enableMultiTouch;
        }
    }

    /**
     * 次に始まるタッチイベントでマルチタッチが有効なら<code>true</code>
     */
    @Override
    public boolean isEnabledMultiTouch() {
        synchronized (eventLock) {
            return multiTouchEnabledForNext;
        }
    }

    /**
     * Static, so it is shared by every GofTouch instance; when set, each sample reaching addEvent
     * or addMoveEvent is passed to the native hookCB before any pool check or move throttling.
     */
    private static boolean hasTouchCB = false;

    public void SetWhetherHasTouchCB(boolean p) {
        hasTouchCB = p;
    }

    /*
     * THREAD SAFE!
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        synchronized (eventLock) {
            int action_value = event.getAction();
            // Example: a getAction() value of 0x0105 gives kind ACTION_POINTER_DOWN (5) and, after
            // the shift by 8, pointer index 1; for ACTION_MOVE the index bits are zero.
            int action_kind = (action_value & MotionEvent.ACTION_MASK);
            int touched_count = event.getPointerCount();
            int real_action_index = (action_value >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);

            if (action_kind != MotionEvent.ACTION_MOVE) {
                MyLog.log("TOUCH", String.format("value=%x, kind=%x, count=%d, realidx=%d, realpid=%d", action_value, action_kind, touched_count, real_action_index, event.getPointerId(real_action_index)));
            }

            int index = real_action_index;
            // The pointer id, not the index, selects the session slot, so a finger keeps its slot
            // while other fingers lift; for ACTION_MOVE the index is 0, so the range check below
            // looks only at the first pointer's id.
            int pointer_id = event.getPointerId(index);

            if (action_kind != MotionEvent.ACTION_MOVE) {
                MyLog.log("TOUCH", String.format("pid=%d, x=%d, y=%d", pointer_id, (int) event.getX(index), (int) event.getY(index)));

            }

            // セッション数を超えるpointer_idは無視
            if (pointer_id >= MAX_TOUCHSESSION_COUNT) {
                MyLog.log("TOUCH", String.format("max session=%d, but cur pid=%d", MAX_TOUCHSESSION_COUNT, pointer_id));
                // Reports the event as handled even though nothing is queued for it.
                return true;
            }

            switch (action_kind) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:

                    // 上限（つまりプール数）を超える場合は無視
                    if (mBusySessionCount >= MAX_TOUCHSESSION_COUNT) {
                        MyLog.log("TOUCH", "Ignoredown BusySessionCount : " + mBusySessionCount);
                        break;
                    }

                    // マルチタッチモードがOFFの場合、既にタッチ中なら無視
                    if (isMultiTouchEnabled == false) {
                        if (mBusySessionCount > 0) {
                            MyLog.log("TOUCH", "Ignoredown isMultiTouch " + isMultiTouchEnabled);
                            break;
                        }
                    }

                    // 対象セッションを取得、ライブ状態であることを確認
                    if (pointer_id < MAX_TOUCHSESSION_COUNT) {
                        TouchSession session = mSessionBusyPool[pointer_id];

                        if (session.isAlive) {// すでにライブ状態ってのは変だ
                            MyLog.log("TOUCH", String.format("Already busy. idx=%d, pid=%d", index, pointer_id));
                        } else {// まだ非ライブならDOWN発行へ
                            // Marking the session live first is what lets the UP and MOVE branches
                            // accept this pointer; the busy count rises only here, so a repeated
                            // DOWN on a live slot is not counted twice.
                            session.isAlive = true;
                            session.addEvent(TOUCH_TYPE_DOWN, (int) event.getX(index), (int) event.getY(index), event.getEventTime());

                            mBusySessionCount++;
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:

                    // 対象セッションを取得
                    if (pointer_id < MAX_TOUCHSESSION_COUNT) {
                        // Whichever branch below is taken, UP is queued only for a live session;
                        // the index test only decides whether the stray case is logged.
                        TouchSession session = mSessionBusyPool[pointer_id];

                        // ライブでないセッションでインデックスが使用中セッション数の範囲を超える場合はログだけ
                        if (index >= mBusySessionCount && !session.isAlive) {
                            // マルチタッチ有効時のみログを出す
                            if (isMultiTouchEnabled) {
                                MyLog.log("TOUCH", String.format("UP.real index excess busy pool. %d/%d", index, mBusySessionCount));
                            }
                        } else {

                            // 範囲内ならUP発行へ
                            if (session.isAlive) {
                                session.addEvent(TOUCH_TYPE_UP, (int) event.getX(index), (int) event.getY(index), event.getEventTime());
                                session.isAlive = false;// ライブ状態オフ

                                mBusySessionCount--;
                                if (mBusySessionCount < 0) {
                                    // 通常ありえない！
                                    mBusySessionCount = 0;
                                }
                            } else {
                                MyLog.log("TOUCH", String.format("UP without DOWN. idx=%d, pid=%d", index, pointer_id));
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // History samples are shared by all pointers in this event; for each pointer
                    // its older samples are queued oldest first, then its current position, all
                    // subject to the throttle in addMoveEvent.
                    int hcount = event.getHistorySize();

                    // 同時に複数のタッチがある場合は、それらのポインタIDから各々処理
                    for (int i = 0; i < touched_count; i++) {

                        // Each pointer is range-checked on its own here, so a pointer whose id is
                        // beyond the sessions is skipped while the rest are still processed.
                        if (event.getPointerId(i) < MAX_TOUCHSESSION_COUNT) {
                            TouchSession session = mSessionBusyPool[event.getPointerId(i)];

                            if (session.isAlive) {
                                // 計測された途中経過をすべて作成し保存
                                if (hcount > 0) {
                                    for (int l = 0; l < hcount; l++) {
                                        session.addMoveEvent((int) event.getHistoricalX(i, l), (int) event.getHistoricalY(i, l), event.getHistoricalEventTime(l));
                                    }
                                }
                                // 最新の移動イベントを作成し保存
                                session.addMoveEvent((int) event.getX(i), (int) event.getY(i), event.getEventTime());
                            } else {
                                MyLog.log("TOUCH", String.format("MOVE without DOWN. idx=%d, pid=%d", i, event.getPointerId(i)));
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // Cancelled by the system: every session ends, and the engine gets one CANCEL
                    // as on overflow.
                    clearSessionsImpl();
                    // clearSessionsImpl has just moved the output list back into the pool before
                    // an event is taken from it; copying a fresh TouchEvent zeroes its session id
                    // and coordinates.
                    TouchEvent cancelevt = mEventPool.remove(0);
                    cancelevt.CopyFrom(new TouchEvent());
                    cancelevt.evtkind = TOUCH_TYPE_CANCEL;
                    mEventList.add(cancelevt);
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Zeroes only the count byte; record bytes from earlier passes stay in the buffer behind it.
     */
    private void readyTouchOutput() {

        // ヘッダ処理
        touchOutputBuffer[0] = 0;// イベント数
    }

    @Override
    public int procTouch() {

        // The count byte is reset outside the lock and the queue is processed inside it; the value
        // returned is the signed count byte just written.
        readyTouchOutput();
        synchronized (eventLock) {
            procTouchImpl();
        }
        return touchOutputBuffer[0];
    }

    /*
     * THREAD UNSAFE
     */
    @Override
    public int procTouchWithNoLock() {
        // Same as procTouch but without locking; the caller must already hold the getLock monitor
        // if onTouchEvent can run at the same time.
        readyTouchOutput();
        procTouchImpl();
        return touchOutputBuffer[0];
    }

    /**
     * Writes mEventList to the buffer, then recycles it. Example: with two queued events the
     * buffer becomes count 2 followed by both records, and both events go back to the tail of the
     * pool.
     */
    private void procTouchImpl() {

        int pos = 0;
        int evtcount = mEventList.size();// 送信対象数を取り出す

        // 送信イベント数が多すぎる場合はすべてをキャンセル動作に変換
        if (evtcount > MAX_TOUCHEVENT_COUNT) {
            // セッションすべてをクリア
            clearSessionsImpl();

            // キャンセルセッション発行
            evtcount = 1;
            // Overflow path: the whole queue is replaced by one CANCEL with session 0 and zero
            // coordinates; clearSessionsImpl has already emptied mEventList and
            // mEventListForNextTick, so the recycling step below has nothing to move.
            TouchEvent cancelevt = new TouchEvent();
            cancelevt.session_id = 0;
            cancelevt.evtkind = TOUCH_TYPE_CANCEL;

            // 出力バッファへ同期
            touchOutputBuffer[pos++] = (byte) evtcount;
            for (int i = 0; i < evtcount; i++) {
                cancelevt.serialize(pos, touchOutputBuffer);
                pos += GofDefine.TOUCH_UNIT_SIZE;
            }
        } else {

            // 直列化
            touchOutputBuffer[pos++] = (byte) evtcount;
            // Records are packed back to back after the count byte, record i starting at 1 + i *
            // TOUCH_UNIT_SIZE.
            for (int i = 0; i < evtcount; i++) {
                mEventList.get(i).serialize(pos, touchOutputBuffer);
                pos += GofDefine.TOUCH_UNIT_SIZE;
            }
        }

        // さて、次の準備
        // イベントリスト→使用済みリスト
        {
            // Events go back to the pool before parked ones are promoted, so pool objects are free
            // to copy into; parked events that find the pool empty are dropped by the clear that
            // follows.
            while (mEventList.size() > 0) {
                mEventPool.add(mEventList.remove(0));
            }

            // 次回イベントリスト→イベントリスト
            while (mEventListForNextTick.size() > 0 && mEventPool.size() > 0) {

                TouchEvent re = mEventPool.remove(0);
                re.CopyFrom(mEventListForNextTick.remove(0));
                mEventList.add(re);
            }
            mEventListForNextTick.clear();
        }

        // 次へ向けてマルチタッチの状態を反映
        isMultiTouchEnabled = multiTouchEnabledForNext;
    }

    /*
     * THREAD UNSAFE
     */
    @Override
    public byte[] getTouchOutputBuffer() {
        // Returns the internal array itself; the next procTouch, procTouchWithNoLock or
        // clearSessions overwrites it.
        return touchOutputBuffer;
    }

    /*
     * THREAD SAFE!
     */
    @Override
    public void clearSessions() {
        synchronized (eventLock) {
            clearSessionsImpl();
            // A zero count makes the buffer read as empty without a procTouch pass.
            touchOutputBuffer[0] = 0;
        }
    }

    /*
     * THREAD UNSAFE! セッションクリア
     */
    private void clearSessionsImpl() {

        // Drops queued and parked events and marks every session not live without emitting UP
        // events; each session's saved coordinates are left as they were.
        MyLog.log("TOUCH", "clearSessionImpl");

        // イベントリスト→使用済みリスト
        {
            while (mEventList.size() > 0) {
                mEventPool.add(mEventList.remove(0));
            }

            // 次回イベントリスト→クリア
            mEventListForNextTick.clear();
        }

        // セッション
        {
            mBusySessionCount = 0;
            for (int i = 0; i < MAX_TOUCHSESSION_COUNT; i++) {// すべてのセッションのライブ状態を解除
                mSessionBusyPool[i].isAlive = false;
            }
        }
    }

    /* セッション */
    class TouchSession {
        private int session_id;// 配列ID

        private int saved_y;// 前イベントの座標を保存する(移動量検知用)
        private int saved_x;
        private boolean isAlive;// 有効フラグ(タッチ中か否か)

        private long event_time_msec;// 最後にイベントを積んだ時間

        private int pointer_id;

        public TouchSession(int id) {
            session_id = id;
            isAlive = false;
            // Integer.MIN_VALUE marks no previous point; its low 16 bits are zero, so befx and
            // befy serialize as 0 in that case.
            saved_x = saved_y = Integer.MIN_VALUE;
        }

        /**
         * Queues a DOWN or UP with the previous point as befx and befy. When the pool is empty
         * only UP goes on: scanning from the newest event, the first MOVE of any session is taken
         * over for this UP. If an event of this session comes first, a pending DOWN is removed so
         * the tap vanishes, and nothing is queued. If neither is found, a new event is parked for
         * the next tick.
         */
        private void addEvent(int kind, int x, int y, long time) {

            // タッチ系フック動作が有効なら
            if (hasTouchCB) {
                hookCB(session_id, kind, x, y, saved_x, saved_y);
            }

            // データ取得
            ArrayList<TouchEvent> listpool = mEventList;
            TouchEvent evt = null;
            if (mEventPool.size() < 1) {// プールが空の場合はUPのみ処理する
                if (kind != TOUCH_TYPE_UP) {
                    return;
                }

                // 出力リストの最後尾から探す
                for (int i = mEventList.size() - 1; i >= 0; i--) {
                    evt = mEventList.get(i);

                    // MOVEならリストから外して再利用
                    if (evt.evtkind == TOUCH_TYPE_MOVE) {
                        mEventList.remove(i);
                        break;
                    } else if (evt.session_id == session_id) {// セッションID一致なら動作

                        // 同じセッションのDOWNなら取り消し、UPも発行しない
                        if (evt.evtkind == TOUCH_TYPE_DOWN) {
                            mEventList.remove(i);
                            mEventPool.add(evt);
                        }
                        return;
                    }
                    // Reset so that a scan which finds nothing leaves evt null.
                    evt = null;
                }

                // 再利用できるものがなければ次回用リストへ投入
                if (evt == null) {
                    listpool = mEventListForNextTick;
                    evt = new TouchEvent();
                }
            } else {
                evt = mEventPool.remove(0);
            }

            // The MOVE throttle in addMoveEvent measures from this time, so moves arriving within
            // the minimum interval after a DOWN or UP are dropped.
            event_time_msec = time;

            // データをセット
            evt.session_id = session_id;
            evt.evtkind = kind;
            evt.tx = x;
            evt.ty = y;
            evt.befx = saved_x;
            evt.befy = saved_y;

            // リストに追加
            if (kind == TOUCH_TYPE_UP) {// UPならばもはや移動量検知する必要はない
                // After UP the next DOWN on this slot reports no previous point.
                saved_x = saved_y = Integer.MIN_VALUE;
            } else {
                saved_x = x;// 現在座標を保存
                saved_y = y;
            }

            listpool.add(evt);
        }

        /**
         * Queues a MOVE only if at least TOUCH_MIN_MSEC_FOR_MOVE_EVENT ms have passed since this
         * session's last queued event and the point changed. Example: with a minimum of 16 and an
         * event queued at time 100, a sample at 110 is dropped and one at 120 is queued. Dropped
         * samples leave saved_x and saved_y alone, so befx and befy are the last queued point.
         * Unlike addEvent, it drops the sample when the pool is empty.
         */
        private void addMoveEvent(int x, int y, long time) {
            if (hasTouchCB) {// CBが登録されているなら
                hookCB(session_id, GofTouch.TOUCH_TYPE_MOVE, x, y, saved_x, saved_y);
            }

            // 前回のイベントから時間が経っていない場合または同じ座標の場合はイベントを出さない
            if (time - event_time_msec < GofDefine.TOUCH_MIN_MSEC_FOR_MOVE_EVENT) {
                return;
            }
            if ((saved_x == x) && (saved_y == y)) {
                return;
            }

            event_time_msec = time;

            TouchEvent evt = null;
            if (mEventPool.size() < 1) {
                MyLog.log("TOUCH", "Out of EventPool");
                return;
            } else {
                evt = mEventPool.remove(0);
            }

            // データをセット
            evt.session_id = session_id;
            evt.evtkind = GofTouch.TOUCH_TYPE_MOVE;
            evt.tx = x;
            evt.ty = y;
            evt.befx = saved_x;
            evt.befy = saved_y;

            saved_x = x;
            saved_y = y;

            mEventList.add(evt);
        }
    }

    /* イベント */
    class TouchEvent {
        private int session_id;// 発生セッションID

        private int tx;// 現在座標
        private int ty;
        private int befx;// 前回座標
        private int befy;

        private int evtkind; // イベント種別

        /**
         * Writes ten bytes at buffer_pos: session id, then kind, then the low 16 bits of tx, ty,
         * befx and befy, each low byte first. Example: tx = 300 (0x012C) becomes 0x2C, 0x01;
         * larger or negative values keep only their low 16 bits.
         */
        public void serialize(int buffer_pos, byte[] dest) {

            dest[buffer_pos++] = (byte) (session_id);
            dest[buffer_pos++] = (byte) (evtkind);

            dest[buffer_pos++] = (byte) (tx & 0x00ff);
            dest[buffer_pos++] = (byte) ((tx >> 8) & 0x00ff);

            dest[buffer_pos++] = (byte) (ty & 0x00ff);
            dest[buffer_pos++] = (byte) ((ty >> 8) & 0x00ff);

            dest[buffer_pos++] = (byte) (befx & 0x00ff);
            dest[buffer_pos++] = (byte) ((befx >> 8) & 0x00ff);

            dest[buffer_pos++] = (byte) (befy & 0x00ff);
            dest[buffer_pos++] = (byte) ((befy >> 8) & 0x00ff);
        }

        /**
         * Copies every field that serialize writes; it moves parked events into pooled objects
         * and, with a fresh TouchEvent as the source, zeroes a reused one.
         */
        public void CopyFrom(TouchEvent that) {
            session_id = that.session_id;
            evtkind = that.evtkind;

            tx = that.tx;// 現在座標
            ty = that.ty;
            befx = that.befx;// 前回座標
            befy = that.befy;
        }
    }

    /**
     * Native receiver for raw samples while hasTouchCB is set: session index, kind, the new point
     * and the previous point (Integer.MIN_VALUE when there is none).
     */
    private native void hookCB(int session, int kind, int x, int y, int saved_x, int saved_y);

}
