package com.drasalin;

public final class R {
    public static final class attr {
        /**  The amount that the content should be offset, as a fraction of the
         * overall View size. 
         */
        public static final int overscroll_translation=0x7f01000c;
        /**  The duration of the overscroll animation, in milliseconds. 
         */
        public static final int overscroll_animation_duration=0x7f01000d;
        /**  Radius of the visible circle. 
         */
        public static final int radius=0x7f010009;
        /**  圆角大小 
         */
        public static final int roundWidth=0x7f010000;
        public static final int dividerWidth=0x7f01000b;
        /**  The color of the pressed state 
         */
        public static final int color_pressed=0x7f010003;
        /**  The color of the unpressed state 
         */
        public static final int color_unpressed=0x7f010004;
        public static final int ripple_color=0x7f010005;
        /**  The starting opacity of the tap, which fades over time. 
         */
        public static final int ripple_alpha=0x7f010006;
        /**  The duration of the tap, in milliseconds (the tap fades over time). 
         */
        public static final int ripple_duration=0x7f010007;
        /**  The opacity for tapping, between 0-255 
         */
        public static final int alpha_pressed=0x7f010008;
        /**  The shape type. 
         */
        public static final int shape_type=0x7f01000a;
        public static final int SwipeBackLayoutStyle=0x7f010002;
        public static final int roundHeight=0x7f010001;
    }
    public static final class color {
        public static final int transparent=0x7f080002;
        public static final int color_pressed=0x7f080000;
        /**  黑色透明 
         */
        public static final int transparent_gray=0x7f080003;
        public static final int ripple_color=0x7f080001;
    }
    public static final class dimen {
        public static final int ui_radius=0x7f090000;
    }
    public static final class drawable {
        public static final int shape_corner_all_white=0x7f0201db;
        public static final int right_f=0x7f0201ac;
        public static final int icon_clear=0x7f02012d;
        public static final int image_error=0x7f02016f;
        public static final int selector_def=0x7f0201ba;
        public static final int xlistview_arrow=0x7f020281;
        public static final int shadow_right=0x7f0201d7;
        public static final int shadow_bottom=0x7f0201d5;
        public static final int right_n=0x7f0201ad;
        public static final int ic_launcher=0x7f020116;
        public static final int selector_refreshen=0x7f0201c4;
        public static final int shadow_left=0x7f0201d6;
    }
    public static final class id {
        public static final int xlistview_footer_progressbar=0x7f0701b6;
        public static final int xlistview_header_time=0x7f0701bc;
        /**  载入中动画 
         */
        public static final int xlistview_header_progressbar=0x7f0701be;
        public static final int tv_msg=0x7f0700f6;
        public static final int ll_buttoms=0x7f0700f8;
        /**  载入中 
         */
        public static final int xlistview_header_hint_textview=0x7f0701ba;
        public static final int tv_text=0x7f07017d;
        public static final int bt_comfirm=0x7f0700f9;
        public static final int lv_selections=0x7f0700f7;
        public static final int tv_title=0x7f070008;
        public static final int rectangle=0x7f070001;
        /**  页脚容器 上啦 
         */
        public static final int xlistview_footer_content=0x7f0701b5;
        /**  页脚讯息：松开刷新，拉到底部时显示 
         */
        public static final int xlistview_footer_hint_textview=0x7f0701b7;
        public static final int round=0x7f070000;
        /**  头部容器 下啦 
         */
        public static final int xlistview_header_content=0x7f0701b8;
        public static final int bt_cancel=0x7f0700e2;
        /**  下拉刷新箭头 
         */
        public static final int xlistview_header_arrow=0x7f0701bd;
        public static final int xlistview_header_text=0x7f0701b9;
        public static final int ll_title=0x7f0700f5;
        /**  最后刷新时间 
         */
        public static final int ll_time=0x7f0701bb;
    }
    public static final class layout {
        public static final int xlistview_footer=0x7f030094;
        public static final int dialog_alert=0x7f030042;
        public static final int dialog_alert_positive=0x7f030043;
        public static final int xlistview_header=0x7f030095;
        public static final int item_selection=0x7f030072;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        /**  下拉刷新 
         */
        public static final int xlistview_header_hint_normal=0x7f060001;
        public static final int xlistview_footer_hint_normal=0x7f060005;
        /**  松开刷新 
         */
        public static final int xlistview_header_hint_ready=0x7f060002;
        public static final int hours=0x7f060009;
        public static final int xlistview_footer_hint_ready=0x7f060006;
        public static final int just=0x7f06000c;
        public static final int ago=0x7f06000b;
        public static final int yesterday=0x7f06000d;
        public static final int xlistview_header_last_time=0x7f060004;
        public static final int xlistview_header_hint_loading=0x7f060003;
        public static final int mills=0x7f06000a;
        public static final int minutes=0x7f060008;
        public static final int days=0x7f060007;
    }
    public static final class style {
        public static final int uibutton=0x7f0a0002;
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;
    }
    public static final class styleable {

        /**
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #UIButton_alpha_pressed com.drasalin:alpha_pressed}</code></td><td></td></tr>
           <tr><td><code>{@link #UIButton_color_pressed com.drasalin:color_pressed}</code></td><td></td></tr>
           <tr><td><code>{@link #UIButton_color_unpressed com.drasalin:color_unpressed}</code></td><td></td></tr>
           <tr><td><code>{@link #UIButton_radius com.drasalin:radius}</code></td><td></td></tr>
           <tr><td><code>{@link #UIButton_ripple_alpha com.drasalin:ripple_alpha}</code></td><td></td></tr>
           <tr><td><code>{@link #UIButton_ripple_color com.drasalin:ripple_color}</code></td><td></td></tr>
           <tr><td><code>{@link #UIButton_ripple_duration com.drasalin:ripple_duration}</code></td><td></td></tr>
           <tr><td><code>{@link #UIButton_shape_type com.drasalin:shape_type}</code></td><td></td></tr>
           </table>
           @see #UIButton_alpha_pressed
           @see #UIButton_color_pressed
           @see #UIButton_color_unpressed
           @see #UIButton_radius
           @see #UIButton_ripple_alpha
           @see #UIButton_ripple_color
           @see #UIButton_ripple_duration
           @see #UIButton_shape_type
         */
        public static final int[] UIButton = {
            0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
            0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a
        };
        /**
          <p>This symbol is the offset where the {@link com.drasalin.R.attr#alpha_pressed}
          attribute's value can be found in the {@link #UIButton} array.


          <p>Must be a floating point value, such as "<code>1.2</code>".
          May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
          or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
          @attr name com.drasalin:alpha_pressed
        */
        public static final int UIButton_alpha_pressed = 5;
        /**
          <p>This symbol is the offset where the {@link com.drasalin.R.attr#color_pressed}
          attribute's value can be found in the {@link #UIButton} array.


          <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
          "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
          "<code>#<i>aarrggbb</i></code>".
          @attr name com.drasalin:color_pressed
        */
        public static final int UIButton_color_pressed = 0;
        /**
          <p>This symbol is the offset where the {@link com.drasalin.R.attr#color_unpressed}
          attribute's value can be found in the {@link #UIButton} array.


          <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
          "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
          "<code>#<i>aarrggbb</i></code>".
          @attr name com.drasalin:color_unpressed
        */
        public static final int UIButton_color_unpressed = 1;
        /**
          <p>This symbol is the offset where the {@link com.drasalin.R.attr#radius}
          attribute's value can be found in the {@link #UIButton} array.


          <p>Must be a dimension value, which is a floating point number appended with a 
          units identifier.  Examples of acceptable units are:
          <ul>
            <li><code>px</code> Pixels</li>
            <li><code>dp</code> Density-independent Pixels</li>
            <li><code>sp</code> Scaled Pixels</li>
            <li><code>pt</code> Points (1/72 inch)</li>
            <li><code>in</code> Inches</li>
            <li><code>mm</code> Millimeters</li>
          </ul>
          @attr name com.drasalin:radius
        */
        public static final int UIButton_radius = 6;
        /**
          <p>This symbol is the offset where the {@link com.drasalin.R.attr#ripple_alpha}
          attribute's value can be found in the {@link #UIButton} array.


          <p>Must be a floating point value, such as "<code>1.2</code>".
          May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
          or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
          @attr name com.drasalin:ripple_alpha
        */
        public static final int UIButton_ripple_alpha = 3;
        /**
          <p>This symbol is the offset where the {@link com.drasalin.R.attr#ripple_color}
          attribute's value can be found in the {@link #UIButton} array.


          <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
          "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
          "<code>#<i>aarrggbb</i></code>".
          @attr name com.drasalin:ripple_color
        */
        public static final int UIButton_ripple_color = 2;
        /**
          <p>This symbol is the offset where the {@link com.drasalin.R.attr#ripple_duration}
          attribute's value can be found in the {@link #UIButton} array.


          <p>Must be a floating point value, such as "<code>1.2</code>".
          May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
          or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
          @attr name com.drasalin:ripple_duration
        */
        public static final int UIButton_ripple_duration = 4;
        /**
          <p>This symbol is the offset where the {@link com.drasalin.R.attr#shape_type}
          attribute's value can be found in the {@link #UIButton} array.


          <p>Must be one of the following constant values.
          <table>
          <colgroup align="left" />
          <colgroup align="left" />
          <colgroup align="left" />
          <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
          <tr><td><code>rectangle</code></td><td>0</td><td></td></tr>
          <tr><td><code>round</code></td><td>1</td><td></td></tr>
          </table>
          @attr name com.drasalin:shape_type
        */
        public static final int UIButton_shape_type = 7;
        /**
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #RoundAngleImageView_roundHeight com.drasalin:roundHeight}</code></td><td></td></tr>
           <tr><td><code>{@link #RoundAngleImageView_roundWidth com.drasalin:roundWidth}</code></td><td></td></tr>
           </table>
           @see #RoundAngleImageView_roundHeight
           @see #RoundAngleImageView_roundWidth
         */
        public static final int[] RoundAngleImageView = {
            0x7f010000, 0x7f010001
        };
        /**
          <p>This symbol is the offset where the {@link com.drasalin.R.attr#roundHeight}
          attribute's value can be found in the {@link #RoundAngleImageView} array.


          <p>Must be a dimension value, which is a floating point number appended with a 
          units identifier.  Examples of acceptable units are:
          <ul>
            <li><code>px</code> Pixels</li>
            <li><code>dp</code> Density-independent Pixels</li>
            <li><code>sp</code> Scaled Pixels</li>
            <li><code>pt</code> Points (1/72 inch)</li>
            <li><code>in</code> Inches</li>
            <li><code>mm</code> Millimeters</li>
          </ul>
          @attr name com.drasalin:roundHeight
        */
        public static final int RoundAngleImageView_roundHeight = 1;
        /**
          <p>This symbol is the offset where the {@link com.drasalin.R.attr#roundWidth}
          attribute's value can be found in the {@link #RoundAngleImageView} array.


          <p>Must be a dimension value, which is a floating point number appended with a 
          units identifier.  Examples of acceptable units are:
          <ul>
            <li><code>px</code> Pixels</li>
            <li><code>dp</code> Density-independent Pixels</li>
            <li><code>sp</code> Scaled Pixels</li>
            <li><code>pt</code> Points (1/72 inch)</li>
            <li><code>in</code> Inches</li>
            <li><code>mm</code> Millimeters</li>
          </ul>
          @attr name com.drasalin:roundWidth
        */
        public static final int RoundAngleImageView_roundWidth = 0;
        /**
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #BounceBackViewPager_overscroll_animation_duration com.drasalin:overscroll_animation_duration}</code></td><td></td></tr>
           <tr><td><code>{@link #BounceBackViewPager_overscroll_translation com.drasalin:overscroll_translation}</code></td><td></td></tr>
           </table>
           @see #BounceBackViewPager_overscroll_animation_duration
           @see #BounceBackViewPager_overscroll_translation
         */
        public static final int[] BounceBackViewPager = {
            0x7f01000c, 0x7f01000d
        };
        /**
          <p>This symbol is the offset where the {@link com.drasalin.R.attr#overscroll_animation_duration}
          attribute's value can be found in the {@link #BounceBackViewPager} array.


          <p>Must be an integer value, such as "<code>100</code>".
          May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
          or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
          @attr name com.drasalin:overscroll_animation_duration
        */
        public static final int BounceBackViewPager_overscroll_animation_duration = 1;
        /**
          <p>This symbol is the offset where the {@link com.drasalin.R.attr#overscroll_translation}
          attribute's value can be found in the {@link #BounceBackViewPager} array.


          <p>Must be a floating point value, such as "<code>1.2</code>".
          May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
          or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
          @attr name com.drasalin:overscroll_translation
        */
        public static final int BounceBackViewPager_overscroll_translation = 0;
        /**
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #HorizontalListView_android_divider android:divider}</code></td><td>Drawable to use as a divider</td></tr>
           <tr><td><code>{@link #HorizontalListView_android_fadingEdgeLength android:fadingEdgeLength}</code></td><td>Defines the length of vertical fading edges</td></tr>
           <tr><td><code>{@link #HorizontalListView_android_requiresFadingEdge android:requiresFadingEdge}</code></td><td>Define vertical fading edges</td></tr>
           <tr><td><code>{@link #HorizontalListView_dividerWidth com.drasalin:dividerWidth}</code></td><td></td></tr>
           </table>
           @see #HorizontalListView_android_divider
           @see #HorizontalListView_android_fadingEdgeLength
           @see #HorizontalListView_android_requiresFadingEdge
           @see #HorizontalListView_dividerWidth
         */
        public static final int[] HorizontalListView = {
            0x010100e0, 0x01010129, 0x010103a5, 0x7f01000b
        };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#divider}
          attribute's value can be found in the {@link #HorizontalListView} array.


          <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
          "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
          "<code>#<i>aarrggbb</i></code>".
          May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
          or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
          <p>This is a private symbol.
          @attr name android:divider
        */
        public static final int HorizontalListView_android_divider = 1;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#fadingEdgeLength}
          attribute's value can be found in the {@link #HorizontalListView} array.


          <p>Must be a dimension value, which is a floating point number appended with a 
          units identifier.  Examples of acceptable units are:
          <ul>
            <li><code>px</code> Pixels</li>
            <li><code>dp</code> Density-independent Pixels</li>
            <li><code>sp</code> Scaled Pixels</li>
            <li><code>pt</code> Points (1/72 inch)</li>
            <li><code>in</code> Inches</li>
            <li><code>mm</code> Millimeters</li>
          </ul>
          May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
          or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
          @attr name android:fadingEdgeLength
        */
        public static final int HorizontalListView_android_fadingEdgeLength = 0;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#requiresFadingEdge}
          attribute's value can be found in the {@link #HorizontalListView} array.


          <p>Must be one of the following constant values.
          <table>
          <colgroup align="left" />
          <colgroup align="left" />
          <colgroup align="left" />
          <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
          <tr><td><code>none</code></td><td>0x00000000</td><td></td></tr>
          <tr><td><code>horizontal</code></td><td>0x00001000</td><td></td></tr>
          <tr><td><code>vertical</code></td><td>0x00002000</td><td></td></tr>
          </table>
          <p>This is a private symbol.
          @attr name android:requiresFadingEdge
        */
        public static final int HorizontalListView_android_requiresFadingEdge = 2;
        /**
          <p>This symbol is the offset where the {@link com.drasalin.R.attr#dividerWidth}
          attribute's value can be found in the {@link #HorizontalListView} array.


          <p>Must be a dimension value, which is a floating point number appended with a 
          units identifier.  Examples of acceptable units are:
          <ul>
            <li><code>px</code> Pixels</li>
            <li><code>dp</code> Density-independent Pixels</li>
            <li><code>sp</code> Scaled Pixels</li>
            <li><code>pt</code> Points (1/72 inch)</li>
            <li><code>in</code> Inches</li>
            <li><code>mm</code> Millimeters</li>
          </ul>
          May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
          or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
          @attr name com.drasalin:dividerWidth
        */
        public static final int HorizontalListView_dividerWidth = 3;
    }
}
