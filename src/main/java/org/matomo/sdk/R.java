package org.matomo.sdk;

public final class R {
  private R() {}

  public static final class id {
    public static final int view_tree_lifecycle_owner = 0x7f09034e;

    private id() {}
  }

  public static final class string {
    public static final int app_name = 0x7f120028;

    public static final int clear_log = 0x7f120053;

    public static final int live = 0x7f1200ff;

    public static final int log_send_no_app = 0x7f120100;

    public static final int placeholder = 0x7f120172;

    public static final int share = 0x7f120193;

    private string() {}
  }

  public static final class xml {
    public static final int provider_paths = 0x7f150002;

    private xml() {}
  }
}
