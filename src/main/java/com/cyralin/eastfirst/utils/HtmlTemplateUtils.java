/*
 * Builds the HTML for the detail page. buildHtml picks the night or day stylesheet from the local
 * resource folder and points the body's remote css and js links at cached files in filesDir. It
 * then merges both into a template, either by replacing placeholders or by appending with Jsoup.
 * Remote resources that are not yet cached are collected in the caller's list for downloading, and
 * getResourceFileName gives the cache and the rewrite the same file name.
 */
package com.cyralin.eastfirst.utils;

import android.content.Context;
import android.text.TextUtils;

import com.cyralin.eastfirst.common.domain.model.Image;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 详情页 HTML：把正文套进本地模板，样式用本地 css（style 0 夜间，其它白天），
 * 正文引用的外部 css/js 换成本地缓存文件（缓存在 filesDir/资源文件名）。
 * 模板中的 "{{css}}" "{{content}}" 会被替换；没有占位符时分别放进 head 与 body。
 */
public class HtmlTemplateUtils {

    public static final String PLACEHOLDER_CSS = "{{css}}";
    public static final String PLACEHOLDER_CONTENT = "{{content}}";

    /**
     * 资源地址对应的本地文件名：地址最后一段（去掉参数）
     */
    public static String getResourceFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Example: "a/b/style.css?v=2" first loses the query, then keeps the text after the last
        // slash, giving "style.css".
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int slash = path.lastIndexOf('/');
        String name = slash >= 0 ? path.substring(slash + 1) : path;
        // A URL ending in a slash has no last segment, so the hex of url.hashCode() names the
        // file; the same URL always maps to the same name.
        if (TextUtils.isEmpty(name)) {
            name = Integer.toHexString(url.hashCode());
        }
        return name;
    }

    /**
     * @param resources 输出：正文引用、本地还没有缓存的资源地址
     */
    public static String buildHtml(Context context, int style, List<String> resources, String resDir,
                                   String nightCss, String dayCss, String content, String template) {
        File filesDir = context.getFilesDir();
        // style 0 selects nightCss and any other value selects dayCss. The css sits in
        // filesDir/resDir, while the rewritten body resources sit directly in filesDir.
        String cssFile = new File(new File(filesDir, resDir), style == 0 ? nightCss : dayCss).getAbsolutePath();
        String body = localizeResources(filesDir, content, resources);
        String cssLink = "<link rel=\"stylesheet\" type=\"text/css\" href=\"file://" + cssFile + "\"/>";

        // Only the content placeholder is checked. When it is present and {{css}} is missing, no
        // stylesheet link is added.
        if (template.contains(PLACEHOLDER_CONTENT)) {
            return template.replace(PLACEHOLDER_CSS, cssLink).replace(PLACEHOLDER_CONTENT, body);
        }
        // Without placeholders, Jsoup parses the template, adds the link to head and the body to
        // the end of body, and serializes the whole document again.
        Document doc = Jsoup.parse(template);
        doc.head().append(cssLink);
        doc.body().append(body);
        return doc.outerHtml();
    }

    public static String buildHtmlFromFile(Context context, File contentFile, int style, String resDir,
                                           String nightCss, String dayCss, String template) {
        String content = readFile(contentFile);
        // A missing or unreadable file, or an empty template, gives null; the list of missing
        // resources is discarded here.
        if (content == null || TextUtils.isEmpty(template)) {
            return null;
        }
        return buildHtml(context, style, new ArrayList<String>(), resDir, nightCss, dayCss, content, template);
    }

    /**
     * 没有网络时：去掉需要联网的外部脚本和内嵌框架
     */
    public static String adaptOffline(String html) {
        if (TextUtils.isEmpty(html)) {
            return html;
        }
        Document doc = Jsoup.parse(html);
        for (Element script : doc.select("script[src]")) {
            if (script.attr("src").startsWith("http")) {
                script.remove();
            }
        }
        // Every iframe is removed, whatever its source.
        doc.select("iframe").remove();
        return doc.outerHtml();
    }

    /**
     * 正文中的图片
     */
    public static List<Image> parseImages(String html) {
        List<Image> images = new ArrayList<>();
        if (TextUtils.isEmpty(html)) {
            return images;
        }
        for (Element img : Jsoup.parse(html).select("img[src]")) {
            // A missing or non-numeric width or height becomes 0.
            images.add(new Image(parseInt(img.attr("width")), parseInt(img.attr("height")), img.attr("src")));
        }
        return images;
    }

    private static String localizeResources(File filesDir, String content, List<String> resources) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        // Parsed as a body fragment, so the rewritten result below is only the inner body HTML,
        // not a full document.
        Document doc = Jsoup.parseBodyFragment(content);
        boolean changed = false;
        for (Element element : doc.select("link[href], script[src]")) {
            // link elements use href and script elements use src; an element that has both takes
            // href.
            String attr = element.hasAttr("href") ? "href" : "src";
            String url = element.attr(attr);
            // Relative, data: and file: references are left alone.
            if (!url.startsWith("http")) {
                continue;
            }
            File local = new File(filesDir, getResourceFileName(url));
            if (local.exists()) {
                element.attr(attr, "file://" + local.getAbsolutePath());
                changed = true;
            } else if (resources != null && !resources.contains(url)) {
                resources.add(url);
            }
        }
        // Unchanged content is returned exactly as given, so Jsoup reformatting happens only when
        // a link was rewritten.
        return changed ? doc.body().html() : content;
    }

    private static int parseInt(String value) {
        try {
            // value is never null here, because Jsoup's attr returns "" for an absent attribute.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String readFile(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream; the loop stops on any count that is not
            // above 0.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Decoded as UTF-8, whatever charset the file declares.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
