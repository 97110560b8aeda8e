/*
 * Turns bracketed face tags inside a string into image spans on a TextView. A regex scan builds a
 * list of positions for tags found in the static face table. If fewer than ten tags are found and
 * animation is requested, each one gets a frame-by-frame GifTextDrawable. Otherwise each tag is
 * looked up in the emoji map and drawn as a scaled static drawable. ToDBC separately normalises
 * full-width characters.
 */
package com.torretro.boss.face;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.torretro.boss.utils.FaceConversionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetGifText {
    private Context context;
    private static Map<String, Integer> faceMap = FaceDate.getFaceMap();
    /**
     * This map is taken from the FaceConversionUtil singleton when the object is constructed. It
     * drives only the static rendering branch.
     */
    private HashMap<String, String> emojiMap = FaceConversionUtil.getInstace().emojiMap;

    public SetGifText(Context context) {
        super();
        this.context = context;
    }

    /**
     * Defaults to the animated path, which still applies only when fewer than ten tags are found.
     */
    public void setSpannableText(TextView tv, String content) {
        setSpannableText(tv, content, true);
    }

    public void setSpannableText(TextView tv, String content, boolean isGif) {
        List<facePos> faceList = new ArrayList<facePos>();
        // Matches "[" followed by any run without "[", then one character that is not "]", then
        // "]". At least one character must sit between the brackets, so "[]" never matches.
        String zhengze = "\\[[^\\[]*[^\\]]\\]";

        Pattern sinaPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);
        // A failure during the scan is printed and swallowed. Any positions collected before the
        // failure are still rendered.
        try {
            dealExpression(context, content, sinaPatten, 0, faceList);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        if (faceList.size() == 0) {
            tv.setText(content);
        } else {
            SpannableString ss = new SpannableString(content);

            List<GifTextDrawable> mFaceList = new ArrayList<GifTextDrawable>();
            // Ten or more tags, or isGif false, skips animation entirely and falls through to the
            // static emoji branch.
            if (faceList.size() < 10 && isGif) {
                for (facePos fp : faceList) {
                    GifTextDrawable mFace = new GifTextDrawable(tv);
                    gifOpenHelper gHelper = new gifOpenHelper();
                    gHelper.read(context.getResources().openRawResource(fp.rid));
                    BitmapDrawable bd = new BitmapDrawable(gHelper.getImage());
                    Drawable d = context.getResources().getDrawable(fp.rid);
                    mFace.addFrame(bd, gHelper.getDelay(0));

                    // The division is done in int before widening to float. A 49-pixel height
                    // therefore gives 24, not 24.5.
                    float faceH = d.getMinimumHeight() / 2;
                    float faceW = d.getMinimumWidth() / 2;
                    int framCount = gHelper.getFrameCount();
                    ImageSpan span = null;
                    if (framCount != 0) {
                        // The loop starts at 1 because frame 0 was already added from getImage.
                        // The later frames come in order from nextBitmap.
                        for (int i = 1; i < framCount; i++) {
                            BitmapDrawable bitmap = new BitmapDrawable(gHelper.nextBitmap());
                            mFace.addFrame(bitmap, gHelper.getDelay(i));
                        }

                        mFace.setBounds(0, 0, (int) faceW, (int) faceH);
                        mFace.setOneShot(false);
                        span = new ImageSpan(mFace, ImageSpan.ALIGN_BOTTOM);
                    } else {
                        d.setBounds(0, 0, (int) faceW, (int) faceH);
                        span = new ImageSpan(d);
                    }
                    // The span end is exclusive while e is inclusive. For "[微笑]" at index 0, s=0
                    // and e=3, so the span covers 0 to 4.
                    ss.setSpan(span, fp.s, fp.e + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mFace.start();
                    mFaceList.add(mFace);

                }
            } else {
                for (facePos fp : faceList) {
                    if (emojiMap.containsKey(fp.k)) {
                        String value = emojiMap.get(fp.k);
                        if (!TextUtils.isEmpty(value)) {
                            // getIdentifier returns 0 when no drawable has that name. The check
                            // below then leaves the tag as plain text.
                            int resId = context.getResources().getIdentifier(value, "drawable", context.getPackageName());
                            if (resId != 0) {
                                Drawable d = context.getResources().getDrawable(resId);
                                // Static faces shrink more when animation was disabled. A 60-pixel
                                // image becomes 30 with isGif true and 20 with isGif false.
                                int times = isGif ? 2 : 3;
                                float faceH = d.getMinimumHeight() / times;
                                float faceW = d.getMinimumWidth() / times;
                                d.setBounds(0, 0, (int) faceW, (int) faceH);
                                ImageSpan imageSpan = new ImageSpan(d);
                                ss.setSpan(imageSpan, fp.s, fp.e + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                }
            }
            tv.setText(ss);
        }
    }

    // Converts full-width characters to their half-width forms.
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // 12288 is the ideographic space, which becomes an ASCII space (32).
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            // Characters 65281 to 65374 are the full-width forms of ASCII 33 to 126. Subtracting
            // 65248 maps each one down; for example, 65281 becomes 33, "!".
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    /**
     * Holds one found tag. s and e are inclusive character indexes into the content, rid is the
     * face-table id, and k is the matched text used for the emoji lookup.
     */
    class facePos {
        int s;
        int e;
        int rid;
        String k;

        public facePos(int s, int e, int rid, String k) {
            super();
            this.s = s;
            this.e = e;
            this.rid = rid;
            this.k = k;

        }
    }

    // Collects the positions of known face keys in content, from start onwards.
    private void dealExpression(Context context, String content,
                                Pattern patten, int start, List<facePos> faceList) throws Exception {
        Matcher matcher = patten.matcher(content);
        // find(start) resets the matcher and searches from that index, so each loop pass rescans
        // from the updated start.
        while (matcher.find(start)) {
            String key = matcher.group();
            if (faceMap.containsKey(key)) {
                int rid = faceMap.get(key);
                if (rid == 0)
                    continue;
                // end is exclusive, so end - 1 is the last character, the closing bracket.
                int end = matcher.start() + key.length();
                facePos fp = new facePos(matcher.start(), end - 1, rid, key);
                faceList.add(fp);
                if (end < content.length()) {
                    // The rest of the string is scanned by recursion rather than by this loop.
                    // Positions are therefore added in left-to-right order, and the recursion goes
                    // one level deeper per tag found.
                    dealExpression(context, content, patten, end, faceList);
                }
                // Stops this level, because the recursive call has already handled everything
                // after this tag.
                break;
            } else {
                // An unknown match moves start forward by its length minus one. Every match is at
                // least three characters long, so start grows by at least two each time.
                start += key.length() - 1;
            }

        }
    }
}
