/*
 * Holds fixed integer request codes as public static final constants in one class, so callers
 * compare against one shared set; every value shown is distinct, so each code maps back to a
 * single constant.
 */
package kr.co.callalin.toy.android.ui.constants;

public class NPRequestCodes {

    public static final int REQUEST_PLAY_SERVICES_RESOLUTION = 9001;
    public static final int REQ_AGREETERM_CODE = 0x9814;
    public static final int REQ_ADDITIONAL_AGREETERM_CODE = 0x9825;
    public static final int REQ_NXCOM_CODE = 0x9813;
    public static final int REQ_LOGINSELECT_CODE = 0x9815;
    public static final int REQ_NXAUTH_CODE = 0x9816;
    public static final int REQ_GETNEXONSN_CODE = 0x9817;
    public static final int REQ_RECOVERY_NXCOM = 0x9819;
    public static final int REQ_RECOVERY_FACEBOOK = 0x981a;
    public static final int REQ_RECOVERY_GOOGLEPLUS = 0x981b;
    /**
     * The offset codes from here to REQ_NXONEID_EMAIL_SIGNUP count up from the
     * REQ_LOGINSELECT_CODE value, for example 0x9815 + 0x8 = 0x981d through 0x9815 + 0xf = 0x9824,
     * just below REQ_ADDITIONAL_AGREETERM_CODE at 0x9825.
     */
    public static final int REQ_EMAIL_LOGIN = 0x9815 + 0x8;
    public static final int REQ_EMAIL_SIGNUP = 0x9815 + 0x9;
    public static final int REQ_SAVE_AGREETERM_CODE = 0x9815 + 0xa;
    public static final int REQ_GET_NPSN_CODE = 0x9815 + 0xb;
    public static final int REQ_EMAIL_GET_NPSN_CODE = 0x9815 + 0xc;

    public static final int REQ_NXONEID_GET_NPSN_CODE = 0x9815 + 0xd;
    public static final int REQ_NXONEID_EMAIL_LOGIN = 0x9815 + 0xe;
    public static final int REQ_NXONEID_EMAIL_SIGNUP = 0x9815 + 0xf;

    public static final int REQ_GCID_AGREETERM_CODE = 0x9828;
    public static final int REQ_GCID_ADDITIONAL_AGREETERM_CODE = 0x9829;

    public static final int REQ_SETTLEMENT_FUND = 0x9826;

    /**
     * Backup and restore codes use decimal blocks starting at 100000 and 110000, well above the
     * highest hex code, 0x9829 (38953), so the groups cannot overlap.
     */
    public static final int REQ_BACKUP_EMAIL_CHECK = 100000;
    public static final int REQ_BACKUP_EMAIL_SUCCESS = 100001;
    public static final int REQ_BACKUP_EMAIL_FAIL = 100002;

    // Restore 시작
    public static final int REQ_RESTORE_EMAIL_CHECK = 110000;
    public static final int REQ_RESTORE_CHECK = 110001;
    public static final int REQ_RESTORE_COMPLETE = 110002;
}
