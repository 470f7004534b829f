/*
 * Converts babies to and from a small XML format: a baby element whose attributes carry the
 * profile, with an optional records element holding one record element per measurement. toXml
 * writes one baby at a time. parse reads a document with SAX, building a Baby in startElement as
 * each baby element opens and attaching later record elements to the most recent one through
 * addRecord. Parsing keeps its state in currentBaby and parsedBabies, so one instance must not
 * parse two documents at once.
 */
package com.mivonia.mybabycharts.db;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;

public final class BabyXmlParser extends DefaultHandler2
{
	private Baby	currentBaby = null;
	private ArrayList<Baby>	parsedBabies;
	private XMLReader	reader;


	/**********************************************************************************************
	 * STATIC METHODS
	 **********************************************************************************************/
	public static String toXml(Baby baby)
	{
		// Numbers use Java's default float and int text, so 3.5f becomes "3.5", which
		// Float.parseFloat reads back. A null string passes through escape unchanged and is
		// concatenated as the text null.
		ArrayList<Record> records;
		StringBuffer buffer = new StringBuffer();
		buffer.append("<baby ");
		buffer.append("name=\"" + escape(baby.name) + "\" ");
		buffer.append("birth_date=\"" + escape(baby.birthDate) + "\" ");
		buffer.append("color=\"" + escape(baby.color) + "\" ");
		buffer.append("genre=\"" + escape(baby.genre) + "\" ");
		buffer.append("weight=\"" + baby.weight + "\" ");
		buffer.append("length=\"" + baby.length + "\" ");
		buffer.append("head=\"" + baby.head + "\" ");
		buffer.append("wp=\"" + baby.wp + "\" ");
		buffer.append("lp=\"" + baby.lp + "\" ");
		buffer.append("hp=\"" + baby.hp + "\" ");
		buffer.append("bp=\"" + baby.bp + "\" ");
		records = baby.records;
		// A baby with no records is closed as an empty element; otherwise its records are nested
		// and the element gets a closing tag.
		if(records.size() > 0) 
		{
			buffer.append(">");
			buffer.append("\r\n\t<records>");
			Iterator<Record> it = records.iterator();
			while(it.hasNext()) 
			{
				Record r = it.next();
				buffer.append("\r\n\t\t<record ");
				buffer.append("date=\"" + escape(r.date) + "\" ");
				buffer.append("weight=\"" + r.weight + "\" ");
				buffer.append("length=\"" + r.length + "\" ");
				buffer.append("head=\"" + r.head + "\" ");
				buffer.append("wp=\"" + r.wp + "\" ");
				buffer.append("lp=\"" + r.lp + "\" ");
				buffer.append("hp=\"" + r.hp + "\" ");
				buffer.append("bp=\"" + r.bp + "\" ");
				// A null comment is left out entirely; the Record constructor already turns blank
				// comments into null.
				if(r.comment != null) {
					buffer.append("comment=\"" + escape(r.comment) + "\" ");
				}
				buffer.append("/>");
			}
			buffer.append("\r\n\t</records>");
			buffer.append("\r\n</baby>");
		}
		else
		{
			buffer.append("/>");
		}
		return buffer.toString();
	}


	// Escapes XML special characters in an attribute value, and the line breaks and tabs that a
	// parser would turn into spaces; null stays null
	private static String escape(String value)
	{
		if(value == null) {
			return null;
		}
		// & is replaced first so that the entities added by the later replacements are not escaped
		// a second time.
		return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\n", "&#10;").replace("\r", "&#13;").replace("\t", "&#9;");
	}


	/**********************************************************************************************
	 * CONSTRUCTOR AND PARSE METHODS
	 **********************************************************************************************/
	public BabyXmlParser()
	{
		super();
		SAXParserFactory fac = SAXParserFactory.newInstance();
		// Namespace awareness makes the reader fill in localName, which startElement matches on.
		fac.setNamespaceAware(true);
		// If any setup step throws, the remaining steps are skipped and the error is dropped; a
		// reader left null makes parse fail inside its try and return an empty list.
		try {
			reader = fac.newSAXParser().getXMLReader();
			reader.setProperty("http://xml.org/sax/properties/lexical-handler", this);
			reader.setContentHandler(this);
			// Do not resolve external entities of imported documents
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
		} catch (SAXException e) {
		}
	}


	public ArrayList<Baby> parse(String document)
	{
		// Each call starts a fresh list, and babies are added as their elements open, so a
		// document that fails partway returns the babies read before the error.
		parsedBabies = new ArrayList<Baby>();
		try {  
			InputSource is = new InputSource(new StringReader(document)); 
			reader.parse(is);
		}
		catch (Exception e) { }  
		return parsedBabies;
	}


	/**********************************************************************************************
	 * INTERNAL METHODS
	 **********************************************************************************************/
	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts)
	{
		String name;
		String birthdate;
		String color;
		String genre;
		if(localName.equals("baby"))
		{
			// Cleared first so that records following a baby that lacks a required attribute are
			// not attached to the previous baby.
			currentBaby = null;
			name = atts.getValue("name");
			birthdate = atts.getValue("birth_date");
			color = atts.getValue("color");
			genre = atts.getValue("genre");
			float weight = 0f;
			// A malformed number leaves its field at 0 instead of rejecting the baby.
			try { weight = Float.parseFloat(atts.getValue("weight")); } catch(NumberFormatException e) { }
			int wp = 0;
			try { wp = Integer.parseInt(atts.getValue("wp")); } catch(NumberFormatException e) { }
			float length = 0;
			try { length = Float.parseFloat(atts.getValue("length")); } catch(NumberFormatException e) { }
			int lp = 0;
			try { lp = Integer.parseInt(atts.getValue("lp")); } catch(NumberFormatException e) { }
			float head = 0;
			try { head = Float.parseFloat(atts.getValue("head")); } catch(NumberFormatException e) { }
			int hp = 0;
			try { hp = Integer.parseInt(atts.getValue("hp")); } catch(NumberFormatException e) { }
			int bp = 0;
			try { bp = Integer.parseInt(atts.getValue("bp")); } catch(NumberFormatException e) { }
			// Only the four string attributes are required; the constructor derives bmi and
			// birthCalendar.
			if(name != null && birthdate != null && color != null && genre != null)
			{
				Baby b = new Baby(name, genre, color, birthdate, weight, length, head, wp, lp, hp, bp);
				parsedBabies.add(b);
				currentBaby = b;
			}
		}
		else if(localName.equals("record") && currentBaby != null)
		{
			// Record elements need not sit inside records: any record after a valid baby opens,
			// even after that baby closes, attaches to it.
			String date = atts.getValue("date");
			float weight = 0f;
			try { weight = Float.parseFloat(atts.getValue("weight")); } catch(NumberFormatException e) { }
			float length = 0;
			try { length = Float.parseFloat(atts.getValue("length")); } catch(NumberFormatException e) { }
			float head = 0;
			try { head = Float.parseFloat(atts.getValue("head")); } catch(NumberFormatException e) { }
			int wp = 0;
			try { wp = Integer.parseInt(atts.getValue("wp")); } catch(NumberFormatException e) { }
			int lp = 0;
			try { lp = Integer.parseInt(atts.getValue("lp")); } catch(NumberFormatException e) { }
			int hp = 0;
			try { hp = Integer.parseInt(atts.getValue("hp")); } catch(NumberFormatException e) { }
			int bp = 0;
			try { bp = Integer.parseInt(atts.getValue("bp")); } catch(NumberFormatException e) { }
			String comment = atts.getValue("comment");
			// A record is kept only if it has a date and at least one positive measurement, so
			// weight 0, length 0 and head 2 passes, while all three at 0 is dropped. addRecord
			// then skips a repeated date.
			if(date != null && (weight > 0 || length > 0 || head > 0))
			{
				Record r = new Record(date, weight, length, head, wp, lp, hp, bp, comment);
				currentBaby.addRecord(r);
			}
		}
	}
}
