package cielo.printer.client;

public final class R {
  private R() {}

  public static final class drawable {
    public static final int cielo_title = 2131230829;

    private drawable() {}
  }

  public static final class string {
    public static final int app_name = 2131820608;
    public static final int receipt_sample = 2131821132;

    private string() {}
  }
}
