package com.market.pro;

public final class R {
  private R() {}

  public static final class color {
    public static int ic_launcher_background = 0x7f060041;

    public static int transparent = 0x7f060066;

    public static int window_background = 0x7f060069;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_foreground = 0x7f080074;

    public static int widget_bg = 0x7f080085;

    private drawable() {}
  }

  public static final class id {
    public static int widget_revenue = 0x7f0900d0;

    public static int widget_sales = 0x7f0900d1;

    public static int widget_title = 0x7f0900d2;

    public static int widget_updated = 0x7f0900d3;

    private id() {}
  }

  public static final class layout {
    public static int widget_market = 0x7f0c002a;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0d0000;

    public static int ic_launcher_round = 0x7f0d0001;

    private mipmap() {}
  }

  public static final class string {
    public static int add_product = 0x7f0e001b;

    public static int all_products = 0x7f0e001c;

    public static int app_name = 0x7f0e001e;

    public static int avg_check = 0x7f0e001f;

    public static int cancel = 0x7f0e0027;

    public static int category = 0x7f0e0028;

    public static int create_order = 0x7f0e003e;

    public static int dashboard = 0x7f0e003f;

    public static int done = 0x7f0e0043;

    public static int error_login = 0x7f0e0045;

    public static int error_network = 0x7f0e0046;

    public static int good_afternoon = 0x7f0e0051;

    public static int good_evening = 0x7f0e0052;

    public static int good_morning = 0x7f0e0053;

    public static int good_night = 0x7f0e0054;

    public static int in_stock = 0x7f0e0056;

    public static int loading = 0x7f0e0058;

    public static int login = 0x7f0e0059;

    public static int logout = 0x7f0e005a;

    public static int low_stock = 0x7f0e005b;

    public static int low_stock_filter = 0x7f0e005c;

    public static int manage_store = 0x7f0e0096;

    public static int monthly_revenue = 0x7f0e0097;

    public static int no_supplier = 0x7f0e0099;

    public static int notes = 0x7f0e009b;

    public static int out_of_stock = 0x7f0e009c;

    public static int out_of_stock_filter = 0x7f0e009d;

    public static int password = 0x7f0e009e;

    public static int pieces = 0x7f0e009f;

    public static int price = 0x7f0e00a0;

    public static int products = 0x7f0e00a1;

    public static int quantity = 0x7f0e00a2;

    public static int receiving_success = 0x7f0e00a5;

    public static int remove = 0x7f0e00a6;

    public static int sales_7_days = 0x7f0e00a7;

    public static int sales_count = 0x7f0e00a8;

    public static int save = 0x7f0e00a9;

    public static int sc_add_expense = 0x7f0e00aa;

    public static int sc_export_pdf = 0x7f0e00ab;

    public static int sc_reports = 0x7f0e00ac;

    public static int search_products = 0x7f0e00ae;

    public static int server_url = 0x7f0e00b0;

    public static int sum = 0x7f0e00b5;

    public static int supplier = 0x7f0e00b6;

    public static int today_revenue = 0x7f0e00ba;

    public static int top_products = 0x7f0e00bd;

    public static int total = 0x7f0e00be;

    public static int username = 0x7f0e00bf;

    public static int warehouse = 0x7f0e00c0;

    private string() {}
  }

  public static final class style {
    public static int Theme_MarketPro = 0x7f0f010f;

    private style() {}
  }

  public static final class xml {
    public static int file_paths = 0x7f110000;

    public static int market_widget_info = 0x7f110001;

    public static int shortcuts = 0x7f110002;

    private xml() {}
  }
}
