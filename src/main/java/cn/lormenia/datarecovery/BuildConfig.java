package cn.lormenia.datarecovery;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.lormenia.datarecovery";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "official";
  public static final int VERSION_CODE = 118;
  public static final String VERSION_NAME = "3.1.8";
  public static final String CHANNEL_SOURCE = "官网直装";
  public static final String AD_SDK_DISCLOSURE = "full";
  public static final boolean AD_ATTRIBUTION_REQUIRE_CONSENT = true;
  public static final boolean AD_ATTRIBUTION_DEBUG_LOG = false;
  public static final boolean BAIDU_OCPC_ENABLED = true;
  public static final String BAIDU_OCPC_USER_ACTION_SET_ID = "YOUR_BAIDU_OCPC_USER_ACTION_SET_ID";
  public static final String BAIDU_OCPC_APP_SECRET_KEY = "YOUR_BAIDU_OCPC_APP_SECRET_KEY";
  public static final boolean BDA_APP_CONVERT_ENABLED = true;
  public static final String BDA_USER_ACTION_SET_ID = "YOUR_BDA_USER_ACTION_SET_ID";
  public static final String BDA_APP_SECRET_KEY = "YOUR_BDA_APP_SECRET_KEY";
  public static final String BDA_USER_UNIQUE_ID = "";
  public static final boolean GDT_ENABLED = true;
  public static final String GDT_SECRET_KEY = "YOUR_GDT_SECRET_KEY";
  public static final String GDT_ACTION_SET_ID = "YOUR_GDT_ACTION_SET_ID";
}
