/*
 * Maps view and string resource IDs, optionally narrowed by a touch-event flag, to ActionExec
 * implementation classes, and creates a fresh instance of the matching class on each request. The
 * static block registers every pairing once, when the class is first used, so all registrations
 * exist before any lookup runs. Both public getters go through getActionExec. It builds a probe
 * ID2ActionExec that carries only the ID and flag, asks ID2ActionExec.findActionExecClass for a
 * class, and creates that class through its public no-argument constructor. When no class is found
 * or creation fails, it returns a NullObjectActionExecImpl, so callers never receive null.
 */
package jp.co.welrirel.android.ipremocon.logic;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;

/**
 * ActionExecファクトリクラス.<br>
 */
public final class ActionExecFactory {

    /** クラス名. */
    private static final String CLASS_NAME = LogUtil.getClassName(ActionExecFactory.class);

    /**
     * ActionExecクラスのキーとフラグ.<br>
     */
    public enum KeyFlag {

        /** クリック. */
        CLICK(0x00000010),
        /** 長押し. */
        LONG_CLICK(0x00000020),
        /** タップアップ. */
        TAP_UP(0x00000100),
        /** タップダウン. */
        TAP_DOWN(0x00000200),
        /** 全て. */
        ALL(0xFFFFFFFF);

        /** フラグ保持. */
        private int flags;

        /**
         * コンストラクタ.
         * @param pFlags 該当のフラグ
         */
        KeyFlag(final int pFlags) {
            // Each constant holds a single bit, except ALL, which has every bit set; isMatch
            // depends on this.
            this.flags = pFlags;
        }

        /**
         * フラグマッチング.
         * @param key キー
         * @return true：マッチング false：以外
         */
        public boolean isMatch(final KeyFlag key) {
            // Two flags match when they share any set bit. For example, CLICK against LONG_CLICK
            // gives 0x10 & 0x20 = 0, so they do not match. CLICK against ALL gives 0x10 &
            // 0xFFFFFFFF = 0x10, so they match; ALL therefore matches every flag.
            return (this.flags & key.flags) != 0;
        }
    }

    static {
        // Registrations run exactly once, during class initialization. Entries added without a
        // flag are stored through the two-argument add, and how they match a requested flag is
        // decided inside ID2ActionExec.
        ID2ActionExec.add(R.id.RM_ID_AQUOSCITY, DirectInternetActionExecImpl.class);
        ID2ActionExec.add(R.id.RM_ID_POWER_SLIDEIMGVIEW, PowerStateActionExecImpl.class);
        ID2ActionExec.add(R.id.RM_ID_VOLUNME_UP, ChangeVolumePlusActionExecImpl.class);
        // The same resource ID is registered twice here, and the flag picks the class: a CLICK on
        // volume-down lowers the volume, while a LONG_CLICK mutes.
        ID2ActionExec.add(R.id.RM_ID_VOLUNME_DOWN, ChangeVolumeMinusActionExecImpl.class, KeyFlag.CLICK);
        ID2ActionExec.add(R.id.RM_ID_VOLUNME_DOWN, ChangeVolumeMuteActionExecImpl.class, KeyFlag.LONG_CLICK);

        ID2ActionExec.add(R.id.CM_BUTTOM_BACK, BackKeyActionExecImpl.class, KeyFlag.CLICK);
        ID2ActionExec.add(R.id.CM_BUTTON_DDATA, DataIntegrationActionExecImpl.class, KeyFlag.CLICK);
        ID2ActionExec.add(R.id.CM_BUTTOM_FINISH, EndKeyActionExecImpl.class, KeyFlag.CLICK);
        ID2ActionExec.add(R.id.CM_COLORBUTTON_BLUE, ColorKeyActionExecImpl.class, KeyFlag.CLICK);
        ID2ActionExec.add(R.id.CM_COLORBUTTON_RED, ColorKeyActionExecImpl.class, KeyFlag.CLICK);
        ID2ActionExec.add(R.id.CM_COLORBUTTON_GREEN, ColorKeyActionExecImpl.class, KeyFlag.CLICK);
        ID2ActionExec.add(R.id.CM_COLORBUTTON_YELLOW, ColorKeyActionExecImpl.class, KeyFlag.CLICK);
        ID2ActionExec.add(R.id.CM_CURSORBUTTON_DICIDE, DirectionKeyActionExecImpl.class, KeyFlag.CLICK);
        ID2ActionExec.add(R.id.CM_CURSORBUTTON_DOWN, DirectionKeyActionExecImpl.class, KeyFlag.CLICK);
        ID2ActionExec.add(R.id.CM_CURSORBUTTON_UP, DirectionKeyActionExecImpl.class, KeyFlag.CLICK);
        ID2ActionExec.add(R.id.CM_CURSORBUTTON_LEFT, DirectionKeyActionExecImpl.class, KeyFlag.CLICK);
        ID2ActionExec.add(R.id.CM_CURSORBUTTON_RIGHT, DirectionKeyActionExecImpl.class, KeyFlag.CLICK);

        // Each hardware-style button follows the same three-way pattern. CLICK sends the key once,
        // TAP_DOWN starts the key's repeat, and TAP_UP runs KeyRepeatStopActionExecImpl to end it.
        // Removing a TAP_UP entry would leave a started repeat with nothing registered to stop it.
        ID2ActionExec.add(R.id.CM_BUTTOM_BACK, BackKeyStartActionExecImpl.class, KeyFlag.TAP_DOWN);
        ID2ActionExec.add(R.id.CM_BUTTOM_BACK, KeyRepeatStopActionExecImpl.class, KeyFlag.TAP_UP);

        ID2ActionExec.add(R.id.CM_BUTTON_DDATA, DataIntegrationStartActionExecImpl.class, KeyFlag.TAP_DOWN);
        ID2ActionExec.add(R.id.CM_BUTTON_DDATA, KeyRepeatStopActionExecImpl.class, KeyFlag.TAP_UP);

        ID2ActionExec.add(R.id.CM_BUTTOM_FINISH, EndKeyStartActionExecImpl.class, KeyFlag.TAP_DOWN);
        ID2ActionExec.add(R.id.CM_BUTTOM_FINISH, KeyRepeatStopActionExecImpl.class, KeyFlag.TAP_UP);

        ID2ActionExec.add(R.id.CM_COLORBUTTON_BLUE, ColorKeyStartActionExecImpl.class, KeyFlag.TAP_DOWN);
        ID2ActionExec.add(R.id.CM_COLORBUTTON_BLUE, KeyRepeatStopActionExecImpl.class, KeyFlag.TAP_UP);

        ID2ActionExec.add(R.id.CM_COLORBUTTON_RED, ColorKeyStartActionExecImpl.class, KeyFlag.TAP_DOWN);
        ID2ActionExec.add(R.id.CM_COLORBUTTON_RED, KeyRepeatStopActionExecImpl.class, KeyFlag.TAP_UP);

        ID2ActionExec.add(R.id.CM_COLORBUTTON_GREEN, ColorKeyStartActionExecImpl.class, KeyFlag.TAP_DOWN);
        ID2ActionExec.add(R.id.CM_COLORBUTTON_GREEN, KeyRepeatStopActionExecImpl.class, KeyFlag.TAP_UP);

        ID2ActionExec.add(R.id.CM_COLORBUTTON_YELLOW, ColorKeyStartActionExecImpl.class, KeyFlag.TAP_DOWN);
        ID2ActionExec.add(R.id.CM_COLORBUTTON_YELLOW, KeyRepeatStopActionExecImpl.class, KeyFlag.TAP_UP);

        ID2ActionExec.add(R.id.CM_CURSORBUTTON_DICIDE, DirectionKeyStartActionExecImpl.class, KeyFlag.TAP_DOWN);
        ID2ActionExec.add(R.id.CM_CURSORBUTTON_DICIDE, KeyRepeatStopActionExecImpl.class, KeyFlag.TAP_UP);

        ID2ActionExec.add(R.id.CM_CURSORBUTTON_DOWN, DirectionKeyStartActionExecImpl.class, KeyFlag.TAP_DOWN);
        ID2ActionExec.add(R.id.CM_CURSORBUTTON_DOWN, KeyRepeatStopActionExecImpl.class, KeyFlag.TAP_UP);

        ID2ActionExec.add(R.id.CM_CURSORBUTTON_UP, DirectionKeyStartActionExecImpl.class, KeyFlag.TAP_DOWN);
        ID2ActionExec.add(R.id.CM_CURSORBUTTON_UP, KeyRepeatStopActionExecImpl.class, KeyFlag.TAP_UP);

        ID2ActionExec.add(R.id.CM_CURSORBUTTON_LEFT, DirectionKeyStartActionExecImpl.class, KeyFlag.TAP_DOWN);
        ID2ActionExec.add(R.id.CM_CURSORBUTTON_LEFT, KeyRepeatStopActionExecImpl.class, KeyFlag.TAP_UP);

        ID2ActionExec.add(R.id.CM_CURSORBUTTON_RIGHT, DirectionKeyStartActionExecImpl.class, KeyFlag.TAP_DOWN);
        ID2ActionExec.add(R.id.CM_CURSORBUTTON_RIGHT, KeyRepeatStopActionExecImpl.class, KeyFlag.TAP_UP);
        // The gesture area registers only a TAP_UP entry, so lifting a finger there also stops any
        // running key repeat.
        ID2ActionExec.add(R.id.CM_GESTURE_IMAGE_PARENT, KeyRepeatStopActionExecImpl.class, KeyFlag.TAP_UP);

        // The number grid registers under a single ID for all three flags, so one grid covers
        // click, repeat start and repeat stop for every number key.
        ID2ActionExec.add(R.id.CM_ID_NUMBER_GRIDVIEW, NumberKeyActionExecImpl.class, KeyFlag.CLICK);
        ID2ActionExec.add(R.id.CM_ID_NUMBER_GRIDVIEW, NumberKeyStartActionExecImpl.class, KeyFlag.TAP_DOWN);
        ID2ActionExec.add(R.id.CM_ID_NUMBER_GRIDVIEW, KeyRepeatStopActionExecImpl.class, KeyFlag.TAP_UP);

        // String resource IDs serve as keys here, the same way view IDs do above, and every one of
        // these entries leads to EasyNaviActionExecImpl.
        ID2ActionExec.add(R.string.EN_LIST_PARENT_ITEMS_TITLE_USE_INTERNET, EasyNaviActionExecImpl.class);
        ID2ActionExec.add(R.string.EN_LIST_PARENT_ITEMS_TITLE_SHOW_INFOMATION, EasyNaviActionExecImpl.class);
        ID2ActionExec.add(R.string.EN_LIST_PARENT_ITEMS_TITLE_USE_FAMILINK, EasyNaviActionExecImpl.class);
        ID2ActionExec.add(R.string.EN_LIST_PARENT_ITEMS_TITLE_ENJOY_3D, EasyNaviActionExecImpl.class);
        ID2ActionExec.add(R.string.EN_LIST_PARENT_ITEMS_TITLE_SETTING_TIMER, EasyNaviActionExecImpl.class);
        ID2ActionExec.add(R.string.EN_LIST_PARENT_ITEMS_TITLE_SHOW_INSTRUCTION_MANUAL, EasyNaviActionExecImpl.class);
        ID2ActionExec.add(R.string.EN_LIST_CHILD_ITEMS_TITLE_DIFFERENT_CH, EasyNaviActionExecImpl.class);
        ID2ActionExec.add(R.string.EN_LIST_CHILD_ITEMS_TITLE_EXTERNAL_DEVICE, EasyNaviActionExecImpl.class);
        ID2ActionExec.add(R.string.EN_LIST_CHILD_ITEMS_TITLE_USE_PROGRAM, EasyNaviActionExecImpl.class);
        ID2ActionExec.add(R.string.EN_LIST_CHILD_ITEMS_TITLE_SEARCH_KEYWORD, EasyNaviActionExecImpl.class);
        ID2ActionExec.add(R.string.EN_LIST_CHILD_ITEMS_TITLE_USE_HOMEMENU, EasyNaviActionExecImpl.class);
        ID2ActionExec.add(R.string.EN_LIST_CHILD_ITEMS_TITLE_USE_TOOL, EasyNaviActionExecImpl.class);
        ID2ActionExec.add(R.string.EN_LIST_CHILD_ITEMS_TITLE_SHOW_TV, EasyNaviActionExecImpl.class);
        ID2ActionExec.add(R.string.EN_LIST_CHILD_ITEMS_TITLE_CHANGE_VISION, EasyNaviActionExecImpl.class);
        ID2ActionExec.add(R.string.EN_LIST_CHILD_ITEMS_TITLE_CHANGE_AUDIO, EasyNaviActionExecImpl.class);
        ID2ActionExec.add(R.string.EN_LIST_CHILD_ITEMS_TITLE_CHANGE_CAPTUR, EasyNaviActionExecImpl.class);
        ID2ActionExec.add(R.id.EN_BUTTON_NEXT, ListViewPageUpDownActionExecImpl.class);
        ID2ActionExec.add(R.id.EN_BUTTON_PREV, ListViewPageUpDownActionExecImpl.class);
        ID2ActionExec.add(R.id.CU_ID_IMAGE_UP, ChannelChangeUpDownActionExecImpl.class);
        ID2ActionExec.add(R.id.CU_ID_IMAGE_DOWN, ChannelChangeUpDownActionExecImpl.class);
        ID2ActionExec.add(R.id.CU_ID_BUTTON_PROGRAM_LIST, ShowProgramListActionExecImpl.class);
        ID2ActionExec.add(R.id.CU_ID_BUTTON_TERRESTRIAL, ChangeBroadcastTypeActionExecImpl.class);
        ID2ActionExec.add(R.id.CU_ID_BUTTON_BS, ChangeBroadcastTypeActionExecImpl.class);
        ID2ActionExec.add(R.id.CU_ID_BUTTON_CS, ChangeBroadcastTypeActionExecImpl.class);
        ID2ActionExec.add(R.id.CN_ID_TAB_BUTTON, ShowProgramListActionExecImpl.class);
        ID2ActionExec.add(R.id.CN_ID_D_GRIDVIEW, ChannelSwitchActionExecImpl.class);
        ID2ActionExec.add(R.id.CN_ID_B_GRIDVIEW, ChannelSwitchActionExecImpl.class);
        ID2ActionExec.add(R.id.CN_ID_C_LISTVIEW, ChannelSwitchActionExecImpl.class);
        ID2ActionExec.add(R.id.CN_ID_B_BUTTON, ChangeBSPageActionExecImpl.class);
        ID2ActionExec.add(R.id.COMMON_ID_VOICE_RECOGNITION, VoiceRecognitionActionExecImpl.class);
        ID2ActionExec.add(R.id.KS_ID_SEARCH_INTERNET, KeywordSearchActionExecImpl.class);
        ID2ActionExec.add(R.id.KS_ID_SEARCH_PROGRAM, KeywordSearchActionExecImpl.class);
        ID2ActionExec.add(R.id.KS_ID_SEARCH_REC, KeywordSearchActionExecImpl.class);
        ID2ActionExec.add(R.id.KS_ID_SEARCH_VOD, KeywordSearchActionExecImpl.class);
        ID2ActionExec.add(R.id.IS_ID_LIST_LINEAR, InputSwitchActionExecImpl.class);
        ID2ActionExec.add(R.id.IS_ID_BUTTON_NEXT, ListViewPageUpDownActionExecImpl.class);
        ID2ActionExec.add(R.id.IS_ID_BUTTON_PREV, ListViewPageUpDownActionExecImpl.class);
        ID2ActionExec.add(R.id.FC_ID_POWER_SLIDEIMGVIEW, FamilinkPowerActionExecImpl.class);
        ID2ActionExec.add(R.id.FC_ID_SELECT_DEVICE, FamilinkSelectDeviceActionExecImpl.class);
        ID2ActionExec.add(R.id.FC_ID_FAMILINK, FamilinkActionExecImpl.class);
        ID2ActionExec.add(R.id.FC_ID_PROGRAM, FamilinkProgramActionExecImpl.class);
        ID2ActionExec.add(R.id.FC_ID_TVMENU, FamilinkWatchingMenuActionExecImpl.class);
        ID2ActionExec.add(R.id.FC_ID_RECFILE_LIST, FamilinkRecordListActionExecImpl.class);
        ID2ActionExec.add(R.id.FC_ID_FAST_BACKWARD, FamilinkRewindActionExecImpl.class);
        ID2ActionExec.add(R.id.FC_ID_PLAY, FamilinkPlayActionExecImpl.class);
        ID2ActionExec.add(R.id.FC_ID_FAST_FORWARD, FamilinkFastSendsActionExecImpl.class);
        ID2ActionExec.add(R.id.FC_ID_PREVIOUS, FamilinkAheadActionExecImpl.class);
        ID2ActionExec.add(R.id.FC_ID_PAUSE, FamilinkTemporaryStopActionExecImpl.class);
        ID2ActionExec.add(R.id.FC_ID_NEXT, FamilinkNextActionExecImpl.class);
        ID2ActionExec.add(R.id.FC_ID_BACKWARD_10SEC, Familink10SecRewindActionExecImpl.class);
        ID2ActionExec.add(R.id.FC_ID_STOP, FamilinkStopActionExecImpl.class);
        ID2ActionExec.add(R.id.FC_ID_FORWARD_30SEC, Familink30SecForwardActionExecImpl.class);
        ID2ActionExec.add(R.id.FC_ID_REC_QUALITY, FamilinkRecordImageActionExecImpl.class);
        ID2ActionExec.add(R.id.FC_ID_RECORDING, FamilinkRecordingActionExecImpl.class);
        ID2ActionExec.add(R.id.FC_ID_RECSTOP, FamilinkRecordingStopActionExecImpl.class);
        ID2ActionExec.add(R.id.DS_ID_BUTTON_NEXT, ListViewPageUpDownActionExecImpl.class);
        ID2ActionExec.add(R.id.DS_ID_BUTTON_PREV, ListViewPageUpDownActionExecImpl.class);
        ID2ActionExec.add(R.id.CI_ID_TEXT_COMPLETION, CaracterInputFinishExecImpl.class);
        ID2ActionExec.add(R.id.WP_NOTIFY_INPUTPAD_ON, CharacterInputCreateExecImpl.class);
    }

    /**
     * コンストラクタ.<br>
     */
    private ActionExecFactory() {
    }

    /**
     * ActionExecインスタンス取得.<br>
     * @param resid リソースID
     * @return ActionExecインスタンス(NullObjectActionExecImpl返却のときあり)
     */
    public static ActionExec getActionExecByResID(final int resid) {
        // Passing ALL lets the lookup match an entry registered under any flag. When an ID has
        // several entries, which class comes back is decided by ID2ActionExec.findActionExecClass.
        return getActionExec(resid, KeyFlag.ALL);
    }

    /**
     * ActionExecインスタンス取得.<br>
     * @param resid    リソースID
     * @param keycode キーコード
     * @return ActionExecインスタンス(NullObjectActionExecImpl返却のときあり)
     */
    public static ActionExec getActionExecByKey(final int resid, final KeyFlag keycode) {
        // The caller's flag narrows the lookup. For example, the volume-down ID with LONG_CLICK
        // resolves to ChangeVolumeMuteActionExecImpl.
        return getActionExec(resid, keycode);
    }

    /**
     * ActionExecインスタンス取得.<br>
     * @param resid    リソースID
     * @param keycode キーコード
     * @return ActionExecインスタンス(NullObjectActionExecImpl返却のときあり)
     */
    private static ActionExec getActionExec(final int resid, final KeyFlag keycode) {

        ActionExec result;
        // This instance serves only as a search key. Its class slot is null because the class is
        // the value being looked up.
        final ID2ActionExec target = new ID2ActionExec(resid, null,  keycode);
        final Class<? extends ActionExec> clsActionExecImpl = ID2ActionExec.findActionExecClass(target);

        // A null class means nothing is registered for this ID and flag. The ID is logged in hex,
        // and a null object is returned so callers can run it without a null check.
        if (clsActionExecImpl == null) {
            LogUtil.v(CLASS_NAME, "getActionExecByResID",
                    "Not found ActionExec. ResourceID is [0x%x]", resid);
            result = new NullObjectActionExecImpl();
        } else {
            try {
                // A new instance is created on every call, so implementations share no instance
                // state between executions. Reflective creation needs a public no-argument
                // constructor, which each implementation class shown here provides.
                result = clsActionExecImpl.newInstance();
            } catch (Exception e) {
                // newInstanceは投げる例外の種類が多彩なのでキャッチしてすべて同じ処理をする。
                LogUtil.e(CLASS_NAME, "getActionExecByResID", e,
                        "Cant create Instance. Fatal.");
                // Any failure during reflective creation also falls back to the null object, so
                // this method never throws to its caller.
                result = new NullObjectActionExecImpl();
            }
        }
        return result;
    }
}
