/*
 * Static helpers for the app's XML, text and file handling. Three parsers turn server XML into
 * Favorite and DashBoard vectors: SAX handlers for the favorites and dashboard lists, which also
 * write each parsed record through dbSqliteHelper as it is read, and a pull parser for the
 * dashboard data URLs. The chart helpers read a chart XML file from disk and rewrite it as text:
 * getXMLContent loads the file, parseXmlToGetValueByTag pulls one attribute of the chart element,
 * and formSetXMLDataForFunnelGaugeChart rebuilds the gauge colour bands from that value. The rest
 * covers Base64 and URL decoding, tag extraction, a one-button dialog and raw file reads.
 */
package com.melvadex.ipmdb.includes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Base64;

import com.melvadex.ipmdb.DashBoard;
import com.melvadex.ipmdb.Favorite;
import com.melvadex.ipmdb.Widget;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Utilities {

    /**
     * Holds the pull parser created by the last ParseXmlGetDsbDataPath call and is replaced on
     * every call, so concurrent calls share it.
     */
    public static XmlPullParser xpp;
    public static String ERROR_CODE = "";
    File sdcardRoot;
    File directoryPath;
    File[] filesCount;
    String fileNames;
    byte[] buffer;
    /**
     * Result slot for parseXmlToGetValueByTag, because its anonymous SAX handler cannot assign a
     * local variable; being static, it is shared by every call.
     */
    static String xmlTagValue;
    static String output;

    /**
     * Returns favorites only for Errorcode elements, while Database elements are saved through
     * dbSqliteHelper as they are met; the returned vector is therefore empty on a normal response.
     * A single Favorite instance is reused, so its fields keep values from an earlier Database
     * element when a later one lacks that attribute.
     */
    public static Vector<Favorite> ParseFavNamesxml(String XMLData) {

        final Vector<Favorite> favNames_Array = new Vector<Favorite>();
        final Favorite favbObj = new Favorite();
        try {
            SAXParserFactory Saxfactory = SAXParserFactory.newInstance();
            SAXParser parser = Saxfactory.newSAXParser();

            // Runs before parsing starts, so it happens even when the XML turns out to be
            // malformed.
            dbSqliteHelper.emptyFavListTble();

            DefaultHandler handler = new DefaultHandler() {
                public void startElement(String uri, String localName,
                                         String qName, Attributes attributes) {
                    // An Errorcode element returns early, so the Database and ServerInfo branches
                    // below are skipped for that element.
                    if (qName.equalsIgnoreCase("Errorcode")) {
                        int length = attributes.getLength();
                        for (int k = 0; k < length; k++) {
                            if (attributes.getQName(k).equals("Code")) {
                                int felength = attributes.getLength();
                                for (int ei = 0; ei < felength; ei++) {

                                    favbObj.FavErrorCode = attributes.getValue(ei);
                                    favNames_Array.add(favbObj);
                                }

                            }
                        }
                        return;
                    }
                    if (qName.equalsIgnoreCase("Database")) {

                        int length = attributes.getLength();
                        for (int i = 0; i < length; i++) {

                            if (attributes.getQName(i).equals("DB")) {

                                favbObj.FavDbName = attributes.getValue(i);
                            }

                            if (attributes.getQName(i).equals("Server")) {
                                favbObj.FavServerName = attributes.getValue(i);
                            }
                            if (attributes.getQName(i).equals("Title")) {
                                favbObj.FavTitle = attributes.getValue(i);
                            }

                            if (attributes.getQName(i).equals("ID")) {
                                favbObj.FavNotesId = attributes.getValue(i);
                            }
                        }
                        // Saves once per Database element, after all of its attributes have been
                        // copied in.
                        dbSqliteHelper.SaveFavNames(favbObj);
                    }
                    if (qName.equalsIgnoreCase("ServerInfo")) {
                        int serverinfolength = attributes.getLength();
                        for (int si = 0; si < serverinfolength; si++) {
                            if (attributes.getQName(si).equals("SessionTimeOut")) {

                                // A non-numeric SessionTimeOut throws NumberFormatException, which
                                // ends the whole parse through the outer catch; records saved
                                // before that point stay saved.
                                dbSqliteHelper.settingsUpdateSessiontimeout(Integer.parseInt(attributes.getValue(si)));

                            }
                        }
                    }
                }
            };
            InputSource source = new InputSource(new StringReader(XMLData));
            parser.parse(source, handler);
        } catch (Exception e) {

        }
        // Any parse failure is swallowed, so the caller receives whatever was collected before the
        // error, often an empty vector.
        return favNames_Array;
    }

    /**
     * Works like ParseFavNamesxml: Dashboard and Widget rows go straight to dbSqliteHelper, and
     * only Errorcode elements reach the returned vector. The shared dsbObj carries fields over
     * between Dashboard elements.
     */
    public static Vector<DashBoard> ParseDashboardXmlData(String XMLData) {

        final Vector<DashBoard> dsbNames_Array = new Vector<DashBoard>();
        final DashBoard dsbObj = new DashBoard();
        // These deletes run outside the try block, so a non-numeric CUR_FAV_NOTES_ID throws
        // NumberFormatException to the caller before any parsing happens.
        dbSqliteHelper.deleteDashboardNamesByFavID(Integer.parseInt(dbSqliteHelper.CUR_FAV_NOTES_ID));
        dbSqliteHelper.deleteWidgetInforByFavID(Integer.parseInt(dbSqliteHelper.CUR_FAV_NOTES_ID));

        try {
            SAXParserFactory Saxfactory = SAXParserFactory.newInstance();
            SAXParser parser = Saxfactory.newSAXParser();
            DefaultHandler handler = new DefaultHandler() {
                public void startElement(String uri, String localName,
                                         String qName, Attributes attributes) {
                    if (qName.equalsIgnoreCase("Errorcode")) {
                        int length = attributes.getLength();
                        for (int k = 0; k < length; k++) {
                            if (attributes.getQName(k).equals("Code")) {
                                dsbObj.DsbErrorCode = attributes.getValue(k);
                                dsbNames_Array.add(dsbObj);
                            }
                        }
                        return;
                    }
                    if (qName.equalsIgnoreCase("Dashboard")) {
                        int length = attributes.getLength();

                        for (int i = 0; i < length; i++) {

                            if (attributes.getQName(i).equals("DashboardName")) {

                                dsbObj.DsbName = attributes.getValue(i);
                            }

                            if (attributes.getQName(i).equals("DashboardGUID")) {

                                dsbObj.DsbGuid = attributes.getValue(i);
                            }
                            if (attributes.getQName(i).equals("LayoutID")) {
                                dsbObj.DsbLayoutId = attributes.getValue(i);
                            }


                        }

                        dbSqliteHelper.SaveDashBoardNames(dsbObj);
                    }

                    if (qName.equalsIgnoreCase("Widget")) {
                        // Each Widget element gets a fresh object, unlike the shared dsbObj, so no
                        // widget fields carry over between elements.
                        Widget widgetObj = new Widget();
                        int length = attributes.getLength();

                        for (int j = 0; j < length; j++) {

                            attributes.getValue("DashboardName");

                            if (attributes.getQName(j).equals("WidGuid")) {

                                widgetObj.DsbWidgetGuid = attributes.getValue(j);
                            }

                            if (attributes.getQName(j).equals("WidPos")) {

                                widgetObj.DsbWidgetPos = attributes.getValue(j);
                            }


                        }

                        dbSqliteHelper.SaveDashBoardWidgetInfos(widgetObj);
                    }
                }

                public void endElement(String uri, String localName,
                                       String qName) {
                }


            };
            InputSource source = new InputSource(new StringReader(XMLData));
            parser.parse(source, handler);
        } catch (Exception e) {
            // Parse errors are only printed; rows already saved stay in the database.
            e.printStackTrace();
        }
        return dsbNames_Array;
    }

    /**
     * Collects one new DashBoard for each start tag, of any element name, that carries a DataURL
     * attribute; the name and GUID are null when the same tag lacks them. Because the parser is
     * namespace aware, attributes are looked up with a null namespace.
     */
    public static Vector<DashBoard> ParseXmlGetDsbDataPath(
            String XMLData) {
        final Vector<DashBoard> dbNames_Array = new Vector<DashBoard>();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory
                    .newInstance();
            factory.setNamespaceAware(true);
            xpp = factory.newPullParser();
            xpp.setInput(new StringReader(XMLData));
            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {

                    if (xpp.getAttributeValue(null, "DataURL") != null) {
                        DashBoard dsbObj = new DashBoard();
                        dsbObj.DsbName = xpp.getAttributeValue(null, "DashboardName");
                        dsbObj.DsbGuid = xpp.getAttributeValue(null, "DashboardGUID");
                        dsbObj.DsbDataUrl = xpp.getAttributeValue(null, "DataURL");
                        dbNames_Array.add(dsbObj);
                    }

                }
                // next() advances past text and end tags as well; only START_TAG events are
                // inspected above.
                eventType = xpp.next();
            }

        } catch (Throwable e) {
        }
        return dbNames_Array;

    }

    /**
     * Encodes the string's bytes in the platform default charset; NO_WRAP keeps the output on one
     * line with no newline breaks.
     */
    public static String base64Encode(String InputContent) {

        String base64OutPut = Base64.encodeToString(InputContent.getBytes(), Base64.NO_WRAP);
        return base64OutPut;

    }

    /**
     * Decodes as UTF-8 and returns null only if that charset is unsupported; malformed Base64
     * makes Base64.decode throw IllegalArgumentException, which is not caught here.
     */
    public static String base64Decode(String InputContent) {

        byte[] data = null;
        String decodedOutput = null;
        try {
            data = Base64.decode(InputContent,
                    Base64.NO_WRAP);

            decodedOutput = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return decodedOutput;
    }

    /**
     * Base64-decodes and then URL-decodes, so an input that decodes to "a%20b+c" yields "a b c".
     * It returns an empty string if UTF-8 is unsupported.
     */
    public static String unicodeConvertsion(String InputContent) {
        String content = "";
        String s = base64Decode(InputContent);
        try {
            content = URLDecoder.decode(s, "UTF-8").toString();
        } catch (UnsupportedEncodingException e1) {
        }
        return content;
    }

    /**
     * Returns the text between each non-overlapping pair of exactly "<Tagname>" and "</Tagname>".
     * For "<b>x</b><b>y</b>" with tag "b" the result is ["x", "y"]. Tags with attributes, empty
     * content and content spanning a line break do not match, because the pattern has no DOTALL
     * flag and uses ".+?".
     */
    public static Vector<String> getContentBetweenHtmlTags(String HtmlInput, String Tagname) {

        Vector<String> tagvaluse = new Vector<String>();
        tagvaluse.removeAll(tagvaluse);
        String StartingTag = "<" + Tagname + ">";
        String EndTag = "</" + Tagname + ">";
        // Quoting both tags makes regex characters inside Tagname match literally; the lazy group
        // stops at the first closing tag.
        String pattenmatch = Pattern.quote(StartingTag) + "(.+?)" + Pattern.quote(EndTag);
        Pattern htmlPattern = Pattern.compile(pattenmatch);
        Matcher match = htmlPattern.matcher(HtmlInput);

        while (match.find()) {
            String result = HtmlInput.substring(match.start(), match.end())
                    .replace(StartingTag, "").replace(EndTag, "");
            tagvaluse.add(result);

        }


        return tagvaluse;
    }

    /**
     * Shows a dialog that back-press and outside touches cannot dismiss; its only exit is the "Ok"
     * button, which cancels it. As with any Android dialog, it must be shown on the main thread
     * with a context that can host a window.
     */
    public static void positiveAlertBox(String MsgTitle, String MsgBody, Context mcontext) {

        AlertDialog.Builder loginProbBuilder = new AlertDialog.Builder(mcontext);
        loginProbBuilder.setTitle(MsgTitle);
        loginProbBuilder.setMessage(MsgBody)
                .setCancelable(false)

                .setNegativeButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog loginfailalert = loginProbBuilder.create();

        loginfailalert.show();
    }

    /**
     * Returns "" when the path is not a regular file. readLine drops line terminators, so lines
     * are joined with no separator: "<a>\n<b/>" becomes "<a><b/>".
     */
    public static String getXMLContent(String Xmlpath) {

        String XMLData = "";
        File xmlfile = new File(Xmlpath);
        String line = null;

        StringBuilder xmlContent = new StringBuilder();

        if (xmlfile.isFile()) {
            try {

                BufferedReader ipbuf = new BufferedReader(new FileReader(xmlfile));
                try {
                    while ((line = ipbuf.readLine()) != null)
                        xmlContent.append(line);
                } finally {
                    ipbuf.close();
                }
            } catch (IOException e) {


            }
            XMLData = xmlContent.toString();
        }
        return XMLData;

    }

    /**
     * Reads the file in the platform default charset and SAX-parses it, returning the value of
     * attribute xmlTag on any element named chart, matched case-insensitively. If several chart
     * elements have that attribute, the last one wins; if none has it, or any step fails, the
     * result is "".
     */
    public static String parseXmlToGetValueByTag(String xmlpath, final String xmlTag) {

        xmlTagValue = "";
        File xmlfile = new File(xmlpath);

        String addData = "";
        try {
            FileInputStream inputStream = new FileInputStream(xmlfile);
            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream));

            String readString = null;

            try {
                while ((readString = bufferReader.readLine()) != null) {
                    // String concatenation joins the lines with no separator, as in getXMLContent.
                    addData += readString;
                }
                bufferReader.close();
                SAXParserFactory Saxfactory = SAXParserFactory.newInstance();
                SAXParser parser = Saxfactory.newSAXParser();

                DefaultHandler handler = new DefaultHandler() {
                    public void startElement(String uri, String localName, String qName, Attributes attributes) {
                        if (qName.equalsIgnoreCase("chart")) {
                            int length = attributes.getLength();
                            for (int i = 0; i < length; i++) {
                                if (attributes.getQName(i).equals(xmlTag)) {

                                    xmlTagValue = (attributes.getValue(i)).toString();

                                }
                            }
                            return;
                        }

                    }

                    @Override
                    public void endElement(String uri, String localName,
                                           String qName) {


                    }
                };
                InputSource source = new InputSource(new StringReader(addData));
                parser.parse(source, handler);

            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {

        }

        return xmlTagValue;
    }

    /**
     * Returns the chart XML text rewritten for chartType; any type not listed below gets the file
     * content unchanged. The Funnel types force isSliced to 1 or 0, either by replacing the
     * existing value or by inserting the attribute after "<chart ".
     */
    public static String formSetXMLDataForFunnelGaugeChart(String XMLFilePath, String chartType) {

        String ChXMLContent = "";
        String ChartXMLbContent = getXMLContent(XMLFilePath);


        if (chartType.equals("Funnel2")) {

            // The contains check only looks for the name, so an existing isSliced with a value
            // other than "0" is left as it is.
            if (ChartXMLbContent.contains("isSliced")) {
                ChXMLContent = ChartXMLbContent.replace("isSliced=\"0\"", "isSliced=\"1\"");
            } else {
                ChXMLContent = ChartXMLbContent.replace("<chart ", "<chart isSliced=\"1\" ");
            }

        } else if (chartType.equals("Funnel")) {

            if (ChartXMLbContent.contains("isSliced")) {
                ChXMLContent = ChartXMLbContent.replace("isSliced=\"1\"", "isSliced=\"0\"");
            } else {
                ChXMLContent = ChartXMLbContent.replace("<chart ", "<chart isSliced=\"0\" ");
            }

        } else if (chartType.equals("AngularGauge")) {

            // If upperLimit is missing, parseXmlToGetValueByTag returns "", and parseInt throws
            // NumberFormatException to the caller.
            int GaugeUpperLimitVal = Integer.parseInt(parseXmlToGetValueByTag(XMLFilePath, "upperLimit"));
            // Integer division into three bands: upperLimit 100 gives 33, so the bands are 0–33,
            // 33–66 and 66–99, and the top band ends below the limit when it is not a multiple of
            // 3.
            int gUprLmtVal = GaugeUpperLimitVal / 3;

            String GugClrString = "<colorRange><color minValue=\"0\" maxValue=\"" + gUprLmtVal + "\" code=\"8AB608\"/><color minValue=\"" + gUprLmtVal + "\" maxValue=\"" + gUprLmtVal * 2 + "\" code=\"#F6BD0F\"/><color minValue=\"" + gUprLmtVal * 2 + "\" maxValue=\"" + gUprLmtVal * 3 + "\" code=\"E55D4B\"/> </colorRange>";
            // Only the first colorRange block is replaced; (?s) lets the lazy match span line
            // breaks. If the file has no colorRange, the content is returned unchanged.
            ChXMLContent = ChartXMLbContent.replaceFirst("(?s)<colorRange[^>]*>.*?</colorRange>", GugClrString);

        } else if (chartType.equals("AngularGauge2")) {

            int GaugeUpperLimitVal = Integer.parseInt(parseXmlToGetValueByTag(XMLFilePath, "upperLimit"));
            int gUprLmtVal = GaugeUpperLimitVal / 3;

            // Same three bands as AngularGauge, with the first and last colours swapped.
            String GugClrString = "<colorRange><color minValue=\"0\" maxValue=\"" + gUprLmtVal + "\" code=\"#E55D4B\"/><color minValue=\"" + gUprLmtVal + "\" maxValue=\"" + gUprLmtVal * 2 + "\" code=\"#F6BD0F\"/><color minValue=\"" + gUprLmtVal * 2 + "\" maxValue=\"" + gUprLmtVal * 3 + "\" code=\"8AB608\"/> </colorRange>";
            ChXMLContent = ChartXMLbContent.replaceFirst("(?s)<colorRange[^>]*>.*?</colorRange>", GugClrString);

        } else if (chartType.equals("AngularGauge3")) {

            int GaugeUpperLimitVal = Integer.parseInt(parseXmlToGetValueByTag(XMLFilePath, "upperLimit"));
            // Five bands: upperLimit 100 gives 20, so the bands are 0–20, 20–40, 40–60, 60–80 and
            // 80–100.
            int gUprLmtVal = GaugeUpperLimitVal / 5;

            String GugClrString = "<colorRange><color minValue=\"0\" maxValue=\"" + gUprLmtVal + "\" code=\"#8AB608\"/><color minValue=\"" + gUprLmtVal + "\" maxValue=\"" + gUprLmtVal * 2 + "\" code=\"#BECA80\"/><color minValue=\"" + gUprLmtVal * 2 +
                    "\" maxValue=\"" + gUprLmtVal * 3 + "\" code=\"#F6BD0F\"/><color minValue=\"" + gUprLmtVal * 3 + "\" maxValue=\"" + gUprLmtVal * 4 + "\" code=\"#E39A65\"/> " +
                    "<color minValue=\"" + gUprLmtVal * 4 + "\" maxValue=\"" + gUprLmtVal * 5 + "\" code=\"#E55D4B\"/> </colorRange>";
            ChXMLContent = ChartXMLbContent.replaceFirst("(?s)<colorRange[^>]*>.*?</colorRange>", GugClrString);

        } else if (chartType.equals("AngularGauge4")) {

            int GaugeUpperLimitVal = Integer.parseInt(parseXmlToGetValueByTag(XMLFilePath, "upperLimit"));
            int gUprLmtVal = GaugeUpperLimitVal / 5;

            // Same five bands as AngularGauge3, with the colour order reversed.
            String GugClrString = "<colorRange><color minValue=\"0\" maxValue=\"" + gUprLmtVal + "\" code=\"#E55D4B\"/><color minValue=\"" + gUprLmtVal + "\" maxValue=\"" + gUprLmtVal * 2 + "\" code=\"#E39A65\"/><color minValue=\"" + gUprLmtVal * 2 +
                    "\" maxValue=\"" + gUprLmtVal * 3 + "\" code=\"#F6BD0F\"/><color minValue=\"" + gUprLmtVal * 3 + "\" maxValue=\"" + gUprLmtVal * 4 + "\" code=\"#BECA80\"/> " +
                    "<color minValue=\"" + gUprLmtVal * 4 + "\" maxValue=\"" + gUprLmtVal * 5 + "\" code=\"#8AB608\"/> </colorRange>";
            ChXMLContent = ChartXMLbContent.replaceFirst("(?s)<colorRange[^>]*>.*?</colorRange>", GugClrString);

        } else {
            ChXMLContent = ChartXMLbContent;
        }

        return ChXMLContent;
    }

    /**
     * Sizes the buffer from available() and fills it with a single read. If opening or reading
     * throws, the exception is swallowed, so the declared IOException never reaches the caller; an
     * open failure returns the initial 1024-byte zero-filled array.
     */
    public static byte[] readFileByPath(String path) throws IOException {
        byte[] b = new byte[1024];
        try {
            FileInputStream fin = new FileInputStream(new File(path));
            b = new byte[fin.available()];
            fin.read(b);
            fin.close();

        } catch (Exception e) {
        }

        return b;
    }

}
