package androidx.recyclerview;

public final class R {
  private R() {}

  public static final class attr {
    public static int fastScrollEnabled = 0x7f04021f;
    public static int fastScrollHorizontalThumbDrawable = 0x7f040220;
    public static int fastScrollHorizontalTrackDrawable = 0x7f040221;
    public static int fastScrollVerticalThumbDrawable = 0x7f040222;
    public static int fastScrollVerticalTrackDrawable = 0x7f040223;
    public static int layoutManager = 0x7f0402dd;
    public static int recyclerViewStyle = 0x7f040423;
    public static int reverseLayout = 0x7f04042a;
    public static int spanCount = 0x7f040473;
    public static int stackFromEnd = 0x7f040482;

    private attr() {}
  }

  public static final class dimen {
    public static int fastscroll_default_thickness = 0x7f070095;
    public static int fastscroll_margin = 0x7f070096;
    public static int fastscroll_minimum_range = 0x7f070097;
    public static int item_touch_helper_max_drag_scroll_per_frame = 0x7f07009f;
    public static int item_touch_helper_swipe_escape_max_velocity = 0x7f0700a0;
    public static int item_touch_helper_swipe_escape_velocity = 0x7f0700a1;

    private dimen() {}
  }

  public static final class id {
    public static int item_touch_helper_previous_elevation = 0x7f0a0158;

    private id() {}
  }

  public static final class styleable {
    public static int RecyclerView_android_clipToPadding = 1;
    public static int RecyclerView_android_descendantFocusability = 2;
    public static int RecyclerView_android_orientation = 0;
    public static int RecyclerView_fastScrollEnabled = 3;
    public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
    public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
    public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
    public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
    public static int RecyclerView_layoutManager = 8;
    public static int RecyclerView_reverseLayout = 9;
    public static int RecyclerView_spanCount = 10;
    public static int RecyclerView_stackFromEnd = 11;

    public static int[] RecyclerView =
        new int[] {
          0x010100c4,
          0x010100eb,
          0x010100f1,
          0x7f04021f,
          0x7f040220,
          0x7f040221,
          0x7f040222,
          0x7f040223,
          0x7f0402dd,
          0x7f04042a,
          0x7f040473,
          0x7f040482
        };

    private styleable() {}
  }
}
