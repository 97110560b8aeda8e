/*
 * Builds the table that maps bracketed face tags, as they appear in message text, to drawable
 * resource ids. SetGifText loads it once into a static field and looks up each regex hit by its
 * exact text. Every key must therefore include its square brackets, or no match will ever find it.
 */
package com.torretro.boss.face;

import com.torretro.boss.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 表情信息
 */
public class FaceDate {
    //eq.微笑
    public static Map<String, Integer> getFaceMap() {
        // A fresh HashMap is built on every call, so callers may change their copy freely.
        // SetGifText keeps a single shared copy in a static field, so any change made through that
        // field is seen by every SetGifText instance.
        Map<String, Integer> faceMap = new HashMap<String, Integer>();
        // The bracketed text is the whole key. The SetGifText pattern returns the brackets as part
        // of the match, so "[微笑]" is found and "微笑" alone is not. Insertion order is irrelevant
        // because lookups go through a HashMap.
        faceMap.put("[微笑]", R.drawable.g000);
        faceMap.put("[撇嘴]", R.drawable.g001);
        faceMap.put("[色]", R.drawable.g002);
        faceMap.put("[发呆]", R.drawable.g003);
        faceMap.put("[得意]", R.drawable.g004);
        faceMap.put("[流泪]", R.drawable.g005);
        faceMap.put("[害羞]", R.drawable.g006);
        faceMap.put("[闭嘴]", R.drawable.g007);
        faceMap.put("[睡]", R.drawable.g008);
        faceMap.put("[大哭]", R.drawable.g009);
        faceMap.put("[尴尬]", R.drawable.g010);
        faceMap.put("[发怒]", R.drawable.g011);
        faceMap.put("[调皮]", R.drawable.g012);
        faceMap.put("[呲牙]", R.drawable.g013);
        faceMap.put("[惊讶]", R.drawable.g014);
        faceMap.put("[难过]", R.drawable.g015);
        faceMap.put("[酷]", R.drawable.g016);
        faceMap.put("[冷汗]", R.drawable.g017);
        faceMap.put("[抓狂]", R.drawable.g018);
        faceMap.put("[吐]", R.drawable.g019);
        faceMap.put("[偷笑]", R.drawable.g020);
        faceMap.put("[愉快]", R.drawable.g021);
        faceMap.put("[白眼]", R.drawable.g022);
        faceMap.put("[傲慢]", R.drawable.g023);
        faceMap.put("[饥饿]", R.drawable.g024);
        faceMap.put("[困]", R.drawable.g025);
        faceMap.put("[惊恐]", R.drawable.g026);
        faceMap.put("[流汗]", R.drawable.g027);
        faceMap.put("[憨笑]", R.drawable.g028);
        faceMap.put("[悠闲]", R.drawable.g029);
        faceMap.put("[奋斗]", R.drawable.g030);
        faceMap.put("[咒骂]", R.drawable.g031);
        faceMap.put("[疑问]", R.drawable.g032);
        // Single-character tags still match the SetGifText pattern: the opening bracket, zero
        // characters from the repeated class, the one character from the final class, then the
        // closing bracket. For example, "[嘘]" yields a three-character match.
        faceMap.put("[嘘]", R.drawable.g033);
        faceMap.put("[晕]", R.drawable.g034);
        faceMap.put("[疯了]", R.drawable.g035);
        faceMap.put("[衰]", R.drawable.g036);
        faceMap.put("[骷髅]", R.drawable.g037);
        faceMap.put("[敲打]", R.drawable.g038);
        faceMap.put("[再见]", R.drawable.g039);
        faceMap.put("[擦汗]", R.drawable.g040);
        faceMap.put("[抠鼻]", R.drawable.g041);
        faceMap.put("[鼓掌]", R.drawable.g042);
        faceMap.put("[糗大了]", R.drawable.g043);
        faceMap.put("[坏笑]", R.drawable.g044);
        faceMap.put("[左哼哼]", R.drawable.g045);
        faceMap.put("[右哼哼]", R.drawable.g046);
        faceMap.put("[哈欠]", R.drawable.g047);
        faceMap.put("[鄙视]", R.drawable.g048);
        faceMap.put("[委屈]", R.drawable.g049);
        faceMap.put("[快哭了]", R.drawable.g050);
        faceMap.put("[阴险]", R.drawable.g051);
        faceMap.put("[亲亲]", R.drawable.g052);
        faceMap.put("[吓]", R.drawable.g053);
        faceMap.put("[可怜]", R.drawable.g054);
        faceMap.put("[菜刀]", R.drawable.g055);
        faceMap.put("[西瓜]", R.drawable.g056);
        faceMap.put("[啤酒]", R.drawable.g057);
        faceMap.put("[篮球]", R.drawable.g058);
        faceMap.put("[乒乓]", R.drawable.g059);
        faceMap.put("[咖啡]", R.drawable.g060);
        faceMap.put("[饭]", R.drawable.g061);
        faceMap.put("[猪头]", R.drawable.g062);
        faceMap.put("[玫瑰]", R.drawable.g063);
        faceMap.put("[凋谢]", R.drawable.g064);
        faceMap.put("[嘴唇]", R.drawable.g065);
        faceMap.put("[爱心]", R.drawable.g066);
        faceMap.put("[心碎]", R.drawable.g067);
        faceMap.put("[蛋糕]", R.drawable.g068);
        faceMap.put("[闪电]", R.drawable.g069);
        faceMap.put("[炸弹]", R.drawable.g070);
        faceMap.put("[刀]", R.drawable.g071);
        faceMap.put("[足球]", R.drawable.g072);
        faceMap.put("[瓢虫]", R.drawable.g073);
        faceMap.put("[便便]", R.drawable.g074);
        faceMap.put("[月亮]", R.drawable.g075);
        faceMap.put("[太阳]", R.drawable.g076);
        faceMap.put("[礼物]", R.drawable.g077);
        faceMap.put("[拥抱]", R.drawable.g078);
        // Each id here is used twice in SetGifText's animated path. It is opened as a raw stream
        // for frame decoding and also loaded as a Drawable, whose minimum size sets the span
        // bounds. Any replacement resource has to work both ways.
        faceMap.put("[强]", R.drawable.g079);
        faceMap.put("[弱]", R.drawable.g080);
        faceMap.put("[握手]", R.drawable.g081);
        faceMap.put("[胜利]", R.drawable.g082);
        faceMap.put("[抱拳]", R.drawable.g083);
        faceMap.put("[勾引]", R.drawable.g084);
        faceMap.put("[拳头]", R.drawable.g085);
        faceMap.put("[差劲]", R.drawable.g086);
        faceMap.put("[爱你]", R.drawable.g087);
        // The pattern is compiled case-insensitive, but the HashMap lookup is exact. "[NO]" and
        // "[OK]" therefore only match in upper case; "[ok]" is found by the regex but treated as
        // an unknown tag and skipped.
        faceMap.put("[NO]", R.drawable.g088);
        faceMap.put("[OK]", R.drawable.g089);
        faceMap.put("[爱情]", R.drawable.g090);
        faceMap.put("[飞吻]", R.drawable.g091);
        faceMap.put("[跳跳]", R.drawable.g092);
        faceMap.put("[发抖]", R.drawable.g093);
        faceMap.put("[怄火]", R.drawable.g094);
        faceMap.put("[转圈]", R.drawable.g095);
        faceMap.put("[磕头]", R.drawable.g096);
        faceMap.put("[回头]", R.drawable.g097);
        faceMap.put("[跳绳]", R.drawable.g098);
        faceMap.put("[投降]", R.drawable.g099);
        // SetGifText's static path ignores these ids. It looks the same key up in a separate emoji
        // map, so a tag listed here but absent there renders as an image only on the animated
        // path.
        faceMap.put("[激动]", R.drawable.g100);
        faceMap.put("[乱舞]", R.drawable.g101);
        faceMap.put("[献吻]", R.drawable.g102);
        faceMap.put("[左太极]", R.drawable.g103);
        faceMap.put("[右太极]", R.drawable.g104);
        // The table holds 105 entries. If two lines used the same key, the later put would
        // silently replace the earlier id.
        return faceMap;
    }

}
