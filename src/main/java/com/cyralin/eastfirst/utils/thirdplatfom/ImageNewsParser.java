/*
 * Turns an HTML page into image news items. Each figure element under the element with id content
 * becomes one ImageNewsBean, in document order, holding the link's href and the caption text.
 */
package com.cyralin.eastfirst.utils.thirdplatfom;

import com.cyralin.eastfirst.common.domain.model.ImageNewsBean;

import java.util.ArrayList;
import java.util.ListIterator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ImageNewsParser {

    public static ArrayList<ImageNewsBean> parseImageNews(String xmlStr){

        ArrayList<ImageNewsBean> beans = new ArrayList<>();

        Document document = Jsoup.parse(xmlStr);
        // The input must contain an element with id content, because jsoup returns null when there
        // is none.
        Element content = document.getElementById("content");
        Elements figures = content.getElementsByTag("figure");
        ListIterator<Element> figureIterator = figures.listIterator();

        while (figureIterator.hasNext()){
            ImageNewsBean bean = new ImageNewsBean();
            Element figure = figureIterator.next();
            Elements img = figure.getElementsByTag("a");
            // Elements.attr gives the href of the first link that has one, or an empty string; for
            // example, <a href="p.jpg"> with <figcaption>Sea</figcaption> yields p.jpg and Sea.
            String url = img.attr("href");
            Elements figcaption = figure.getElementsByTag("figcaption");
            String caption =figcaption.text();
            bean.setImageUrl(url);
            bean.setImageContent(caption);
            beans.add(bean);
        }

        return beans;
    }
}
