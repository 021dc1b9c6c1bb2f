/*
 * Loads emoji definitions from an XML asset and turns them into picker pages and inline image
 * spans. loadEmojis parses the asset on a background thread into two shared collections: emojiList
 * holds a SelectOption for each tag whose image resolves to a mipmap resource, and emojiFileMap
 * maps every bracketed tag to its file name. buildEmojiPages lays emojiList out as grids for a
 * ViewPager, and buildEmojiSpannable looks tags up in emojiFileMap to swap matching text for
 * scaled images. Both read whatever the parse has added so far, so they see an empty or partial
 * set until that thread has finished.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrera.recruit.R;
import com.lorrera.recruit.app.AppContextHolder;
import com.lorrera.recruit.app.SelectOption;
import com.lorrera.recruit.utils.KeyboardHeightHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EmojiManager {
    private static EmojiManager ourInstance;
    public HashMap<String, String> emojiFileMap = new HashMap<>();
    public List<SelectOption> emojiList = new ArrayList<>();

    /**
     * Creates the one shared instance lazily, on the first call.
     */
    public static EmojiManager getInstance() {
        if (null == ourInstance) {
            ourInstance = new EmojiManager();
        }
        return ourInstance;
    }

    public void loadEmojis() {
        // Parsing runs only while either collection is empty, and both are cleared first so the
        // new load does not add to a partial earlier one.
        if (emojiList.size() == 0 || emojiFileMap.size() == 0) {
            emojiList.clear();
            emojiFileMap.clear();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    EmojiXmlParser parser = new EmojiXmlParser();
                    Context context = AppContextHolder.getContext();
                    parser.loadFromAssets(context);
                }
            }).start();
        }
    }

    public List<View> buildEmojiPages(Activity map, View.OnClickListener listener, ViewPager mViewPager) {
        if (null == map) {
            return null;
        }
        List<View> views = null;
        try {
            views = new ArrayList<>();
            // The seven image slots of one row, filled left to right.
            int[] ids = {R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4, R.id.iv5, R.id.iv6, R.id.iv7};
            int count = emojiList.size();
            // 21 emojis per page: 3 rows of 7
            int pages = 0;
            // The page count rounds up: 50 emojis give 50 / 21 = 2 full pages plus 1 for the
            // remaining 8, so 3.
            if (count % 21 == 0) {
                pages = count / 21;
            } else {
                pages = count / 21 + 1;
            }
            LayoutInflater inflater = LayoutInflater.from(map);
            // index runs across all pages, so each emoji lands in exactly one slot. After the last
            // emoji, the remaining slots keep what the row layout gives them and get no tag or
            // listener.
            int index = 0;
            for (int i = 0; i < pages; i++) {
                LinearLayout view = (LinearLayout) inflater.inflate(R.layout.enjoy_itme1, mViewPager, false);
                LinearLayout item1 = (LinearLayout) view.findViewById(R.id.ll_item1);
                item1.removeAllViews();

                for (int y = 0; y < 3; y++) {
                    LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.enjoy_imte2, item1, false);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                    // Each row takes a third of the keyboard panel height, so three rows fill it.
                    params.height = KeyboardHeightHelper.defaultPanelHeight / 3;
                    linearLayout.setLayoutParams(params);

                    for (int x = 0; x < ids.length; x++) {
                        if (index >= count) {
                            break;
                        }
                        SelectOption option = emojiList.get(index);
                        ImageView iv = (ImageView) linearLayout.findViewById(ids[x]);
                        // type holds the mipmap resource id set by the parser. The option itself
                        // is stored under chat_enjoy_id for the click listener, and the plain tag
                        // marks the view as an emoji key.
                        iv.setImageResource(option.getType());
                        iv.setTag(R.id.chat_enjoy_id, option);
                        iv.setTag("custom_enjoy");
                        iv.setOnClickListener(listener);
                        index++;
                    }
                    // Only the third row shows its line view.
                    if (y == 2) {
                        linearLayout.findViewById(R.id.line).setVisibility(View.VISIBLE);
                    }
                    item1.addView(linearLayout);
                }
                views.add(view);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return views;
    }

    public SpannableString buildResourceSpan(Context context, int resId, String emojiText, int size) {
        if (TextUtils.isEmpty(emojiText)) {
            return null;
        }
        Bitmap mBit = BitmapFactory.decodeResource(context.getResources(), resId);
        int mBitWidth = mBit.getWidth();
        int mBitHeight = mBit.getHeight();
        // Scales to about two thirds, dividing first in integers: 64 px becomes 64 / 3 * 2 = 42.
        mBit = Bitmap.createScaledBitmap(mBit, mBitWidth / 3 * 2, mBitHeight / 3 * 2, true);
        ImageSpan mSpan = new ImageSpan(context, mBit);

        SpannableString sp = new SpannableString(emojiText);
        // One image span covers the whole text, so the text is shown as that single image.
        sp.setSpan(mSpan, 0, emojiText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    public SpannableString buildEmojiSpannable(Context context, String text, int size) {
        SpannableString sp = new SpannableString(text);
        // Matches a bracketed token of at least one character with no closing bracket inside, such
        // as [smile].
        String pattern = "\\[[^\\]]+\\]";
        final Pattern smilePattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        try {
            // Any exception from a lookup or decode is swallowed, and the spans set before it stay
            // in place.
            replaceEmojiTokens(context, sp, smilePattern, 0, size);
        } catch (Exception e) {
        }
        return sp;
    }

    /**
     * Spans one known tag at or after start and then recurses from its end, so each recursion
     * level handles one replacement. For "a[x]b[y]" with both tags known, the first call spans [x]
     * at 1..4 and recurses with start 4. There the new matcher finds [x] again, skips it because 1
     * < 4, and spans [y].
     */
    private void replaceEmojiTokens(Context context, SpannableString sp, Pattern smilePattern, int start, int span_wh) {
        Matcher matcher = smilePattern.matcher(sp);
        while (matcher.find()) {
            String emojiTag = matcher.group();
            // Every call builds a new matcher from offset 0, so matches that begin before start
            // are skipped here.
            if (matcher.start() < start) {
                continue;
            }
            String emojiFile = emojiFileMap.get(emojiTag);
            // Tags missing from the map stay as text, and the search moves on to the next match.
            if (TextUtils.isEmpty(emojiFile)) {
                continue;
            }

            String resPackage = "mipmap";
            int resId = context.getResources().getIdentifier(emojiFile, resPackage, context.getPackageName());
            if (resId == 0) {
                continue;
            }
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            // Each emoji is scaled to a square of span_wh pixels.
            bitmap = Bitmap.createScaledBitmap(bitmap, span_wh, span_wh, true);
            ImageSpan mSpan = new ImageSpan(context, bitmap);
            int end = matcher.start() + emojiTag.length();
            sp.setSpan(mSpan, matcher.start(), end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Recursion stops when the tag ends the text. The break then ends this level, because
            // the later matches were handled by the recursive call.
            if (end < sp.length()) {
                replaceEmojiTokens(context, sp, smilePattern, end, span_wh);
            }
            break;
        }
    }

    /**
     * Reads emoji.xml from the assets and passes each start tag's Tag and File attributes, looked
     * up with no namespace, to startElement.
     */
    private class EmojiXmlParser {
        Context context;
        void loadFromAssets(Context context) {
            InputStream in = null;
            this.context = context;
            try {
                in = this.context.getResources().getAssets().open("emoji.xml");
                // A pull parser: Xml.parse needs the native Expat parser, which the Robolectric
                // host does not have.
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG) {
                        startElement(parser.getAttributeValue(null, "Tag"), parser.getAttributeValue(null, "File"));
                    }
                }
            } catch (IOException | XmlPullParserException e) {
                // A read or parse error is only printed, and entries added before it stay in the
                // collections.
                e.printStackTrace();

            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
        }

        void startElement(String emojiTag, String fileName) {
            // Elements lacking either attribute are skipped.
            if (TextUtils.isEmpty(emojiTag) || TextUtils.isEmpty(fileName)) {
                return;
            }
            int resId = context.getResources().getIdentifier(fileName, "mipmap", context.getPackageName());
            if (resId != 0) {
                SelectOption option = new SelectOption();
                option.setType(resId);
                option.setName(emojiTag);
                option.setDesc(fileName);
                emojiList.add(option);
            }
            // The map gets the tag even when no mipmap resource matched, so it can hold more
            // entries than emojiList. replaceEmojiTokens resolves the name again and skips a zero
            // id.
            emojiFileMap.put(emojiTag, fileName);
        }

    }
}
