/*
 * Parses a small XML ad description into public fields and checks that the required ones are
 * present. parse2 clears the fields, then a SAX parser drives the inner AdInfoHandler. The handler
 * collects each element's text and, at its end tag, stores it in the outer AdInfo field that
 * matches the element name. Call isValid2 afterwards, because parse2 succeeds for well-formed XML
 * even when fields are missing.
 */
package net.renvifen.hamiapps.sdk.ad;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import common.Logger;

import config.AdConfig;

public class AdInfo {

    // Element names
    public static final String adInfoElement = "AdInfo";
    /**
     * Names are matched case-sensitively and regardless of nesting, so a matching element anywhere
     * sets its field. A repeated element overwrites the earlier value.
     */
    public static final String adUrlElement = "AdUrl";
    public static final String fwdUrlElement = "FwdUrl";
    public static final String ctIdElement = "CtId";
    public static final String chIdElement = "ChId";
    public static final String intervalElement = "Interval";

    // Ad info. fields
    public String adUrl;
    public String fwdUrl;
    public String ctId;
    public String chId;
    /**
     * Stays -1 until a parsable Interval element is read. isValid2 treats zero or below as
     * missing.
     */
    public int interval;

    public AdInfo() {
        reset();
    }

    /**
     * parse2 also calls this, so fields never carry over from an earlier parse.
     */
    public final void reset() {
        adUrl = null;
        fwdUrl = null;
        ctId = null;
        chId = null;
        interval = -1;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public String getFwdUrl() {
        return fwdUrl;
    }

    public String getCtId() {
        return ctId;
    }

    public String getChId() {
        return chId;
    }

    public int getInterval() {
        return interval;
    }

    /**
     * Requires non-empty AdUrl, CtId and ChId and a positive Interval. FwdUrl may be absent.
     */
    public boolean isValid2() {
        if (AdConfig.DEBUG) {
            Logger.logDebug(adInfoElement, "isValid()");
        }

        if (adUrl == null || adUrl.length() <= 0) {
            return false;
        }
        else if (interval <= 0) {
            return false;
        }
        else if (ctId == null || ctId.length() <= 0) {
            return false;
        }
        else if (chId == null || chId.length() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns false only when the parser can't be created or the XML can't be read or parsed.
     * Fields stored before the error keep their values.
     */
    public boolean parse2(String xmlData) {
        if (AdConfig.DEBUG) {
            Logger.logDebug(adInfoElement, "parse()");
        }

        // reset previous data if any
        reset();
        // create handler for parsing
        AdInfoHandler adInfoHandler = new AdInfoHandler();
        // instantiate parser
        boolean success = true;
        SAXParserFactory spf = SAXParserFactory.newInstance();
        try {
            SAXParser saxParser = spf.newSAXParser();
            // getBytes() uses the platform default charset. The parser then decodes those bytes by
            // the XML declaration or its own default.
            InputStream is = new ByteArrayInputStream(xmlData.getBytes());
            // the parsing
            saxParser.parse(is, adInfoHandler);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            success = false;
        } catch (SAXException e) {
            e.printStackTrace();
            success = false;
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    public class AdInfoHandler extends DefaultHandler {

        /**
         * Holds the text since the most recent start or end tag. characters() may deliver one
         * element's text in several chunks, so the chunks are appended here and read at the end
         * tag.
         */
        public StringBuilder sb;

        @Override
        public void startDocument() throws SAXException {
            // set up variables at the beginning of the document
            super.startDocument();
            sb = new StringBuilder();
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            // reset local variables at the beginning of every element
            if (qName == null || qName.trim().length() == 0)
                ;
            sb.setLength(0); // Clear previous string
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);
            // store the element data we have
            if (qName == null || qName.trim().length() == 0)
                qName = localName;
            if (qName.equals(adUrlElement)) {
                adUrl = sb.toString().trim();
            } else if (qName.equals(fwdUrlElement)) {
                fwdUrl = sb.toString().trim();
            } else if (qName.equals(ctIdElement)) {
                ctId = sb.toString().trim();
            } else if (qName.equals(chIdElement)) {
                chId = sb.toString().trim();
            } else if (qName.equals(intervalElement)) {
                try {
                    // A non-numeric Interval leaves the previous value, normally -1, and is logged
                    // only when LOG_ERRORS is on.
                    interval = Integer.parseInt(sb.toString().trim());
                } catch (Exception e) {
                    if (AdConfig.LOG_ERRORS) {
                        Logger.logError(adInfoElement, e.toString());
                    }
                }
            }
            sb.setLength(0); // Clear string
        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            super.characters(ch, start, length);
            // read in any character data
            sb.append(ch, start, length);
        }

        /**
         * Any external entity reference resolves to empty input, so the parser never fetches a DTD
         * or file named in the XML.
         */
        @Override
        public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
            // External entities are never loaded
            return new InputSource(new StringReader(""));
        }
    };

}
