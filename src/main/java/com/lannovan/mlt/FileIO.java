package com.lannovan.mlt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

/**
 * This class handles all File reading and writing for the <code>GuidoMLT</code> class.
 */
class FileIO {	 

    /**
     * readWord and readText return their results through newWord and newText, not through return
     * values. Read these fields right after the call, before the next read overwrites them.
     */
    private String newWord = new String();
    private String newText = new String();
    /**
     * readWord and readText set this whenever the token or line just read starts with ":;", the
     * end-of-file marker. readMainFileE stops its entry loop on it.
     */
    private boolean readFinish = false;
    /**
     * This is static, so each constructor call switches logging on or off for every FileIO
     * instance and for the static methods.
     */
    public static boolean output = false;
    /**
     * Every file header records this number. readMainFileE refuses any file whose version is
     * greater than this.
     */
    public static int CurrentVersionNumber = 1;
	/**
	 * Every reader and writer here uses this, except readLannovanMessages, which has its own local
	 * UTF-8 value.
	 */
	public static String encoding = "UTF-8";

    
	/** Constructor to enable logging of input and output operations. */
    public FileIO(boolean mOutput) {
        output = mOutput;
    }//FileIO
   
    /** Creates an empty translation master database file.
	 * @param destination File containing the name and path of the file to be created.
	 * @return boolean true if and only if the file was created successfully.
     */
    public static boolean createTranslationMaster(File destination) {
        
        boolean check = true;
		
        try {
			// creates a buffered writer to write to a file.
			// WARNING: overwrites any file of the same name in the location. No checks are made.
			message("Creating new master database " + destination);
            BufferedWriter w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(destination), encoding));
            String currentVersion = String.valueOf(CurrentVersionNumber); 

			// write file specifics
            w.write("Version "+ currentVersion + "\n");
            // The new file lists five languages, ends with the ":;" marker without a newline, and
            // holds no entries.
            w.write("Languages english french russian spanish chinese\n");
            w.write (":;");
            w.close();
            
        }
        catch (IOException ioe) { 
			message("The file could not be created in " + destination);
            check = false;
        }
        
        return check;
        
    }//createTranslationMaster
    
    /** Saves the current revision of the translation master database file.
	 * @param destination File containing the location of the file to be written to.
	 * @param entries_map Map containing all the entries and associated information at the time of saving.
	 * @param languages_map Map containing the languages associated with the entries at the time of saving.
	 * @param index_map HashMap containing the indexes associated with each entry.
	 * @param cat_map HashMap containing the categories associated with each entry.
     */
    public boolean writeEntries (File destination, Map entries_map, HashMap languages_map, HashMap index_map, HashMap cat_map) {
                
        String textId = new String();
        String numId = new String();       
        String language = new String();
        String text = new String();    

        boolean check = true;
        
        // Entries are written in StrNumComparator order, whatever the order of the caller's map.
        Map tempMap = new TreeMap(new StrNumComparator()); 
        
		tempMap.putAll(entries_map);
		// The caller's entries_map is cleared and refilled from the sorted copy. The reassignment
		// below only changes the local parameter.
		entries_map.clear();
		entries_map.putAll(tempMap);
        entries_map = tempMap;
	                
        try {
			// write to the selected file.
			message("Opening file to write to " + destination);
			BufferedWriter w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(destination), encoding));
   
			// Initialise the entry iterator over the sorted entries.
			// note: a treemap is used for its sorting method to order the entries.
            Iterator allEntries = tempMap.keySet().iterator(); 
            
            // The header uses the HashMap's iteration order, and each entry's language lines use
            // the same order. Readers match those lines by language name, not by position.
            Iterator lang = languages_map.keySet().iterator();
            
            String currentVersion = String.valueOf(CurrentVersionNumber); 
            w.write("Version "+ currentVersion + "\n");
            
			// write the file specifics, languages and format.
            w.write("Languages");
            while (lang.hasNext()){
                String nextLang = (lang.next()).toString();
                w.write(" " + nextLang);
            }
            w.write("\n");
                        
			// For each entry in the main file, write the arguments sequentially.
            while(allEntries.hasNext()){
                textId = (allEntries.next()).toString();
                // Each entry is laid out as the id line, numId, category, format data, one
                // "language text" line per language, then ";".
                w.write(textId + "\n");
                                                
                HashMap entry = (HashMap) entries_map.get(textId);
				if (entry == null)
					continue;		// skip entries without an entry map

                numId = (String) entry.get("numId");
                w.write(numId + "\n");
                                
                String catagory = (String) entry.get("catData");
                // A missing value is written as the text "null", because string concatenation
                // renders a null reference that way.
                w.write(catagory + "\n");
                
                String formData = (String) entry.get("formData");
                w.write(formData + "\n");
                
                Iterator lang1 = languages_map.keySet().iterator();
                
                while(lang1.hasNext()){
                    language = (lang1.next()).toString();
                    text = (String) entry.get(language);
                                        
                    // A missing translation is written as two double-quote characters, the same
                    // placeholder the readers fill in.
                    if (text == null) {
                        w.write(language + " " + "\"\"" + "\n");
                    }
                    else
                        w.write(language + " " + text + "\n");
                }//while                
                w.write (";\n");               
            }//while
                        
            // readMainFileE stops at the first line that starts with this marker.
            w.write (":;");
            w.close();
			tempMap.clear();
        }//try
        
        catch (IOException ioe) { 
            message("The file could not be written " + destination);
            check = false;
        }//catch
        
        return check;
    }//writeEntries
    
	/** Write the existing translation master database.
	 * @param	destination File containing the location of the file to be written to.
	 * @param	entries_map Map containing all the entries and associated information at the time of saving.
	 * @param	languages_map Map containing the languages associated with the entries at the time of saving.
	 * @param	index_map HashMap containing the indexes associated with each entry.
	 */
    public boolean writeEntriesMain (File destination, Map entries_map, HashMap languages_map, HashMap index_map) {
                
        String textId = new String();
        String numId = new String();       
        String language = new String();
        String text = new String();    
        boolean check = true;
        Map tempMap = new TreeMap(new StrNumComparator());
		Iterator it = null;
        
		tempMap.putAll(entries_map);
		// As in writeEntries, the caller's map is refilled from the sorted copy, which stays local.
		entries_map.clear();
		entries_map.putAll(tempMap);
        entries_map = tempMap;

        // write to the selected file.
        try {
			message("Opening file to write to " + destination);
            BufferedWriter w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(destination), encoding));
            Iterator lang = languages_map.keySet().iterator();            
            // This maps each language's indexValue (its position in the header that was read) to
            // its name, so the header is rewritten in the order it was read.
            HashMap langOrder = new HashMap();           
            String currentVersion = String.valueOf(CurrentVersionNumber); 
            
            w.write("Version "+ currentVersion + "\n");
            w.write("Languages");
                        
			// write the file specifics
            while (lang.hasNext()) {
                String nextLang = (lang.next()).toString();                
                
                HashMap templang = (HashMap) languages_map.get(nextLang);                 
                // Every language map must hold an "indexValue" string. readMainFileE and
                // readLannovanMessages both set one.
                langOrder.put((String)templang.get("indexValue"), nextLang);
            }//while
            
            // languages_map must contain "english", and its map must carry "lastIndexValue", the
            // language count set by readMainFileE.
            HashMap english = (HashMap) languages_map.get("english");            
            String lastString = (String) english.get("lastIndexValue");
            message("lastIndexValue = "+lastString);
            int langLastNum = 0;
            
            try {
                Integer tempnum = new Integer(lastString);
                langLastNum = tempnum.intValue();
            }//try
            
            catch(NumberFormatException e) {
                // If the count is not a number it stays 0, so neither the header nor any entry
                // gets language names or lines.
                message("Not a valid number in the language last index value");
            }//catch
            
            // Indexes 0 to count-1 are expected to be present; for five languages that is "0" to
            // "4".
            for (int i = 0; i < langLastNum; i++) {
                String iString = String.valueOf(i);
                String nextLang = (String) langOrder.get(iString);
                w.write(" " + nextLang);
                
				message("language headers to write = " + nextLang);
            }//for
            
            w.write("\n");         
            
			// for each entry in the main file, write the arguments sequentially.
            int lastNum = 0;
            String lastString1 = (String) index_map.get("lastIndexValue");
            
            try {
                Integer temp2 = new Integer(lastString1);
                lastNum = temp2.intValue();
            }//try
            
            catch (NumberFormatException e) {
                message("Not a valid number in the language last index value");
            }//catch
            
            message("last num on write = " + lastString1);
            
			// initialise the iterator over the sorted entries
			it = entries_map.keySet().iterator();
			while (it.hasNext()) {
                textId = (String) it.next();
                w.write(textId + "\n");
                HashMap entry = (HashMap) entries_map.get(textId);
                // Unlike in writeEntries, every key here must map to an entry.
                numId = (String) entry.get("numId");
                w.write(numId+"\n");                
                String catagory = (String) entry.get("catData");
                w.write(catagory+"\n");                
                String formData = (String) entry.get("formData");
                
				// The "null" placeholder format line is left out. readMainFileE then sees a line
				// starting with a language name and treats it as the first translation.
				if (!formData.equals("null")) {
					w.write (formData+"\n");
				}//if
                
				// for all the supported languages write language arguments
				for (int i = 0; i< langLastNum; i++){
                    String iString = String.valueOf(i);
                    language = (String) langOrder.get(iString);
                    text = (String) entry.get(language);
                                        
					// Empty and placeholder translations are omitted. readMainFileE refills them
					// with the placeholder, or with the id for english.
					if (text == null || text.equals("\"\"")) 
						continue;
                    else
                        w.write( language + " " + text +"\n");
                }//for                
                w.write (";\n");
            }//while
            
            w.write (":;");
            w.close();
        }//try
        	
        catch (IOException ioe) { 
            // This message goes to standard error even when logging is off.
            System.err.println("The file could not be written "+destination);
            check = false;
        }//catch
        
        return check;
    }//writeEntriesMain
    

    
    //Inserts object into a vector, making sure that it is inserted at the correct location
    public static synchronized void vectorInsert(Vector v, Comparable objp) {
        
		// Keeps v sorted ascending, with no two elements comparing equal; v must already be sorted
		// by objp's ordering. The lock is on the FileIO class, not on v.
		if (v == null || objp == null) {
            throw new IllegalArgumentException("null arg");
        }//if
        
        int lo = 0;
        int hi = v.size();
        
        // Binary search for the first element not less than objp. Example: inserting d into [a, c,
        // e] starts at lo 0, hi 3; idx 1 sets lo to 2, then idx 2 sets hi to 2, so d goes in at 2.
        while (lo < hi) {
            int idx = (lo + hi) / 2;
            if (objp.compareTo(v.elementAt(idx)) <= 0) {
                hi = idx;
            }//if
            else {
                lo = idx + 1;
            }//else
        }//while
        
        // If an equal element is already at hi, objp is dropped; inserting c into [a, c, e]
        // changes nothing.
        if (hi ==  v.size() || objp.compareTo(v.elementAt(hi)) != 0) {
            v.add(hi,objp);
        }//if
        return ;
        
    }//vectorInsert

    
    
	/** Read existing main file.
	 * This method reads the main text translation file or applies a specific file MLT file to populate the 
	 * given maps.
	 * @param entries_map HashMap that maps entry identifiers to their respective entries and associated information.
	 * @param index_map HashMap that maps indexes to their respective entry identifiers.
	 * @param lang_map HashMap that contains all the languages that have been entered to the <code>Guido Entry Editor</code>
					including all different languages in any file that is added by the user.
	 * @param main File containing the location of the main file to be read from.
	 * @param cat_map HashMap containing the categories associated with each entry.
	 * @param categories Vector containing all the contained categories.
	 */
    public boolean readMainFileE(HashMap entries_map, HashMap lang_map, File main, HashMap index_map, HashMap cat_map, Vector categories) {    
        char firstBit[] = new char[100000];
        char tempString[] = new char[10000];
        boolean check = true;
        int x = 0, y = 0, record = 0;       
        String textId = new String();
        String numId = new String();
        String key = new String();
        String value = new String();     
        boolean notIndex = false;  
        int num = 0;
        int iter = 0;
        boolean run = true;
        boolean verCheck = true;
        
        // The HashMaps are cleared to remove any pointers to previous entries, if any.
		entries_map.clear();
        lang_map.clear();
        index_map.clear();     
        
        try {
			if (main == null || !main.isFile()) {
                message("The file isn't present");
                return false;
			}//if
			
            message("The file is present");
            BufferedReader reader = new BufferedReader(new	InputStreamReader(new FileInputStream(main), encoding));  
           
            
            if (reader.ready()) 
                message("The file reader is ready");
            
            else 
                message("The file reader is not ready");
            
            // read version number at start of file
            check = readWord(reader);
            // A first word other than "Version" is consumed without being checked. Only an
            // unparsable or newer version number stops the read.
            if (newWord.startsWith("Version") && check) {
                // readWord stopped at the space, so the rest of the line is the number.
                check = readText(reader);
                String versionNumber = newText;
                message("versionNumber = " + versionNumber);
                
                int versionNum = 0;
                
                try {
                    versionNum = Integer.parseInt(versionNumber);
                } // try  
                catch (NumberFormatException e){
                    message ("version number can't be read");
                    verCheck = false;
                } // catch              
                
                if (versionNum > CurrentVersionNumber) {
                    verCheck = false;
                    message ("file version is greater then current version");                    
                } // if
            } // if            
            
            if (verCheck) {
                // cat_map records the outcome of the version check under this fixed key.
                if (cat_map != null) 
                    cat_map.put("version check of translation files", "true");                
                // The languages are read from the translation master database file and added to the languages_map.                
                while (check) {
                    // readWord returns false once a word ends the line, but the else branch still
                    // stores that last name before the loop stops. Example: "Languages english
                    // french" gives english index 0, french index 1, and a count of 2.
                    check = readWord(reader);
                    
                    if (newWord.startsWith("Languages"))
                        continue;
                    
                    else {
                        newWord.toCharArray();
                        message("read lang "+newWord);
                        lang_map.put(newWord, new HashMap());
                        String iterString = String.valueOf(iter);
                        ((HashMap)lang_map.get(newWord)).put("indexValue",iterString);
                        iter++;
                    }//else
                }//while
                
                String iterStringTemp = String.valueOf(iter);
                message("lastIndexValue(input) = "+iterStringTemp);                
                ((HashMap)lang_map.get("english")).put("lastIndexValue",iterStringTemp);
                
                // The entry identification token is read into textId and the entry arguments are read
                // into a new HashMap, then added to entries_map using the entry number as a key.
                iter = 0;
                while (!readFinish) {
                    check = true;
                    check = readText(reader);
                    textId = newText;
                    
                    // Here "lastIndexValue" is the number of entries read, so it is "3" after
                    // three entries.
                    if (textId.startsWith(":;")) {
                        String iterString = String.valueOf(iter);
                        index_map.put("lastIndexValue",iterString);
                        break;
                    }//if
                    else {
                        
                        // A repeated id reuses its map, so later values overwrite earlier ones and
                        // index_map gains a second index for the same id.
                        if (!entries_map.containsKey(textId)) {                            
                            entries_map.put(textId,new HashMap());
                        }//if
                        
                        String iterString = String.valueOf(iter);
                        ((HashMap)entries_map.get(textId)).put("indexValue",iterString);
                        index_map.put(iterString,textId);   
                        notIndex = true;
                        
                        // Lines that are not an integer are logged and skipped until one is; that
                        // line becomes numId.
                        while (notIndex) {
                            notIndex = false;
                            check = readText(reader);
                            numId = newText;
                            
                            try {
                                Integer numb = new Integer(numId);
                                num = numb.intValue();
                            }//try
                            
                            catch (NumberFormatException e)
                            {
                                notIndex = true;
                                message ("textId = "+textId);
                                message ("numId = "+numId);
                            }//catch
                        }//while
                        
                        ((HashMap)entries_map.get(textId)).put("numId", numId);                                                                         
                        boolean skip = false;
                                              
                        check = readText(reader);
                        // Categories are lowercased before being stored or added to the categories
                        // list.
                        String catagory = newText.toLowerCase();

                        if (cat_map != null)
                            cat_map.put(textId, catagory);

                        ((HashMap)entries_map.get(textId)).put("catData", catagory);                            
                        
						if (categories != null) {
							// vectorInsert keeps categories sorted, provided the list is already
							// sorted.
							if (!categories.contains(catagory)) {
								vectorInsert(categories, catagory);
							} // if
                        } // if
                                                
                        check = readText(reader);
                        String formdata = newText;
                        
                        // A ";" right after the category ends the entry with no format data and no
                        // translations, so every language gets its default.
                        if (formdata.equals(";")) {
                            ((HashMap)entries_map.get(textId)).put("formData", "null");                            
                            Iterator languageCheck2 = lang_map.keySet().iterator();                            
                            
                            while (languageCheck2.hasNext()) {
                                String nextLang = (languageCheck2.next()).toString();                                
                                
                                if (!((HashMap)entries_map.get(textId)).containsKey(nextLang)) {
                                    // The default for english is the id itself; other languages
                                    // get the two-quote placeholder.
                                    if (nextLang.equals("english")) 
                                        ((HashMap)entries_map.get(textId)).put(nextLang, textId);

                                    else {
                                        ((HashMap)entries_map.get(textId)).put(nextLang,"\"\"");
                                    }//else
                                }//if
                            }//while                        
                        }//if
                        
                        else {
                            Iterator languageCheck = lang_map.keySet().iterator();
                            
                            while (languageCheck.hasNext()) {
                                String nextLang = (languageCheck.next()).toString();                                
                                // A format line that starts with a language name is really the
                                // first translation, written by writeEntriesMain with the "null"
                                // format data left out. The value starts one character after the
                                // name, so "french Bonjour" gives "Bonjour". If several names
                                // match, the last one iterated wins.
                                if (formdata.startsWith(nextLang)) {
                                    skip = true;
                                    key = nextLang;
                                    value = formdata.substring(nextLang.length()+1);
                                }//if
                            }//while
                            
                            if (skip) {
                                ((HashMap)entries_map.get(textId)).put("formData", "null");                                
                            }//if
                            
                            else {
                                ((HashMap)entries_map.get(textId)).put("formData", formdata);
                                // Each translation line is read as a word (the language) followed
                                // by the rest of the line (the text).
                                check = readWord(reader);
                                key = newWord;
                                
                                if (!key.startsWith(";")) {
                                    check = readText(reader);
                                    value = newText;
                                }//if
                            }//else
                        
                            // Pairs are stored until a line starting with ";". Keys not in
                            // lang_map are stored too.
                            while (!key.startsWith(";")) {
                                if (entries_map.containsKey(textId)) {
                                    ((HashMap)entries_map.get(textId)).put(key,value);                                    
                                }//if
                                else {
                                    message("Entry not initalised");
                                }//else
                                
                                check = readWord(reader);
                                key = newWord;                            
                                
                                if (!key.startsWith(";")) {
                                    check = readText(reader);
                                    value = newText;
                                }//if
                            }//while   
                                
                            Iterator languageCheck2 = lang_map.keySet().iterator();                            
                            
                            while (languageCheck2.hasNext()) {
                                String nextLang = (languageCheck2.next()).toString();
                                
                                if (!((HashMap)entries_map.get(textId)).containsKey(nextLang)) {
                                    if (nextLang.equals("english")) 
                                        ((HashMap)entries_map.get(textId)).put(nextLang, textId);
                                    
                                    else {
                                        ((HashMap)entries_map.get(textId)).put(nextLang,"\"\"");
                                    }//else
                                }//if
                            }//while
                        }//else                        
                    }//else
                    iter++;
                }//while               
                
                reader.close();
                return run;            
			} // if (verCheck)
            
            else {
                
                message("incorrect version number in file  " + main);
                run = false;
                if (cat_map != null)  
                    cat_map.put("version check of translation files", "false");
            } // else  
        }//try
        
        catch(IOException ioe) {   
            run = false;
            message("The main file didn't read " + main);
        }//catch
            
        return run;
    }//readMainFileE

	/** Creates an <code>Entry Editor</code> entry. The HashMaps in the parameters are populated with the entry information.
     * @param entries_map HashMap that maps entry identifiers to their respective entries and associated information.
	 * @param index_map HashMap that maps indexes to their respective entry identifiers.
     * @param lang_map HashMap that contains all the languages that have been entered to the <code>Entry Editor</code>
					including all different languages in any file that is added by the user.
	 * @param key String containing the identifier that represents the current entry.
	 * @param number String containing the unique numerical identifier that represents the current entry.
	 * @param args String containing formatting arguments associated with the current entry.
	 * @param seq integer indexing this entry.
	 */
	private void createEntry(HashMap entries_map, HashMap index_map, HashMap lang_map, String key, String number, String args, int seq) {
		// Builds one entry from placeholders: "null" format data and category, and the two-quote
		// placeholder for each language except english. An existing entry under the same key is
		// replaced.
		HashMap map = new HashMap();
        Iterator it = null;
        String tempStr = null;
        map.put("formData", (args == null) ? "null" : args);
        map.put("catData", "null");
        map.put("indexValue", String.valueOf(seq));

        it = lang_map.keySet().iterator();
        while(it.hasNext()) {
            tempStr = (String)it.next();
			if (!tempStr.equals("english"))
				map.put(tempStr, "\"\"");
		} // while

		try {
			// A null or non-numeric number gives numId "0" and sets english to the key, since
			// Long.parseLong throws NumberFormatException in both cases.
			Long.parseLong(number);
			// everything is fine
			map.put("numId", number);
		}//try
		catch (NumberFormatException e) {
			map.put("numId", "0");
			map.put("english", key);
		}//catch

		index_map.put(String.valueOf(seq), key);
		entries_map.put(key, map);
	}//createEntry

 	/** Builds map containing all the entries in the Lannovan installed file. Note that all error handling is in place,
	 * an error indicates that the master database is corrupt, or has an invalid format.
	 * <ul>
	 *		<li><b>Unable to read from file</b>: File has been opened as a valid file, yet the reader cannot read data out of it. This may
	 *			be a system level error and therefore the maps are cleared and false is returned.</li>
	 *		<li><b>File has invalid format</b>: The file has an invalid file format.</li>
	 * </ul>
	 * Each line of a language file has either the form "[key] message" or "number message".
     * @param 	entries_map HashMap that maps entry identifiers to their respective entries and associated information.
	 * @param	index_map HashMap that maps indexes to their respective entry identifiers.
	 * @param 	lang_map HashMap that contains all the languages that have been entered to the <code>Guido Entry Editor</code>
					including all different languages in any file that is added by the user.
	 * @param	lannovanMsgPath An instance of the <code>File </code> class representing an existing location of the messages.
	 * @return	<code>boolean</code>, true if and only if both maps have been built successfully.
	 */
	public boolean readLannovanMessages(HashMap entries_map, HashMap lang_map,
								HashMap index_map, File lannovanMsgPath)
	{

		BufferedReader reader = null;
		HashMap indexFile_map = new HashMap();
		HashMap map = null;
		int iter = 0;
		int fileIndex = 0;
		int number = 0;
		String iterStr = null;
		String fileIndexStr = null;
		String numberStr = null;
		String keyText = null;
		String message = null;
		String args = null;
        String filename = null;
		String tempStr = null;
		boolean exists = false;
		File file = null;
		File tempFile = null;
		boolean check = true;
		String line = null;
		StringTokenizer st = null;
        Iterator it = null;
		// This local copy means FileIO.encoding has no effect here.
		String encoding = "UTF-8";

		if ((entries_map == null) || (lang_map == null) || (index_map == null))
			throw new IllegalArgumentException("map arguments cannot be null.");		// non recoverable

		if ((lannovanMsgPath == null) || (lannovanMsgPath.exists() == false) || (lannovanMsgPath.isDirectory() == false))
			throw new IllegalArgumentException(lannovanMsgPath + " is not a valid Lannovan path");	// non recoverable

		message("Getting messages from Lannovan install " + lannovanMsgPath);

		// if the maps already have values then clear them.
		entries_map.clear();
		lang_map.clear();
		index_map.clear();

       
		try {

			// Build languages map by examining filenames in the messages directory.
			// for each line contained within the file, add the associated entry
			// to the index map with a key of the entry line number (where the first entry line begins with 0).
			if ((file = new File(lannovanMsgPath, "index")).exists() == false) {
				// Only the specific exceptions below are caught, so this one reaches the caller,
				// with the maps already cleared.
				throw new IllegalArgumentException(lannovanMsgPath + " is not a valid Lannovan path, or index unreadable");	// non recoverable
			} // if

			// Each regular file except "index" is a language named after the file, and "default"
			// holds english. indexValue counts the languages in listing order, so skipped names
			// leave no gaps: [default, index, french] gives english 0 and french 1. The english
			// map holds the language count as lastIndexValue.
			String [] otherFiles = lannovanMsgPath.list();
			for (int i = 0; i < otherFiles.length; i++) {
				tempFile = new File(lannovanMsgPath, otherFiles[i]);
				if( otherFiles[i].equals("index") || tempFile.isDirectory())
					continue;

				map = new HashMap();
				map.put("indexValue", String.valueOf(lang_map.size()));
				if( otherFiles[i].equals("default") == false ) {
					lang_map.put(otherFiles[i], map);
				} // if
				else {
					lang_map.put("english", map);
				} // else

				if (lang_map.containsKey("english"))
					((HashMap)lang_map.get("english")).put("lastIndexValue", String.valueOf(lang_map.size()));
			} // for

            
			// read text from the index file and build corresponding HashMap.
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding));

            
			// The line is read in as a string, then parsed into the corresponding entry fields.
			// The entry is then created.
			while((line = reader.readLine()) != null) {
				// Index lines take the form "number key : args". Fewer than three tokens throws
				// NoSuchElementException and fails the whole read. Only the first token after ":"
				// is kept as args.
				st = new StringTokenizer(line);
				numberStr = st.nextToken();
				keyText = st.nextToken();
				st.nextToken(); //the next token is ":"
				args = null;
				if (st.hasMoreTokens())
					args = st.nextToken();
				createEntry(entries_map, index_map, lang_map, keyText, numberStr, args, iter);
				// This lets "number message" lines in the language files find their key.
				indexFile_map.put(numberStr, keyText);
				iter++;
			} // while

			message("Read index file");
			// all languages have been read from the messages directory
			reader.close();
			// Having no language files counts as failure, and the maps are cleared at the end.
			check = lang_map.size() > 0 ? true : false;

            it = lang_map.keySet().iterator();
            while (check && it.hasNext()) {
                tempStr = (String)it.next();                     
				if (tempStr.equals("english"))
					filename = "default";
				else filename = tempStr;
				reader = new BufferedReader(new	InputStreamReader(new FileInputStream(new File (lannovanMsgPath, filename)), encoding));

				while (check && ((line = reader.readLine()) != null)) {
					// An empty line throws StringIndexOutOfBoundsException here and fails the
					// read. In "[key] message" the message starts two characters after "]", so
					// "[Open] Open file" gives key "Open" and message "Open file".
					if(line.charAt(0) == '[') {		// entry with new text
						int i = line.indexOf(']');
						keyText = line.substring(1, i);
						message = line.substring(i+2);
						// Keys missing from the index become new entries whose english text is the
						// key.
						if( entries_map.get(keyText) == null) {
							createEntry(entries_map, index_map, lang_map, keyText, null, null, iter);
							iter++;
						} // if
					}
					else {		// "number message"
						// A line with no space, or with a non-numeric number, fails the whole
						// read.
						int i = line.indexOf(' ');
						numberStr = line.substring(0, i);
						Integer.parseInt(numberStr);		// An exception will be thrown here if numberStr is not a number
						message = line.substring(i+1);
						keyText = (String)indexFile_map.get(numberStr);
						// A number missing from the index becomes a new entry keyed by the number,
						// which the other language files' lines of that number then find.
						if((keyText == null)) {
							keyText = numberStr;
							createEntry(entries_map, index_map, lang_map, keyText, numberStr, null, iter);
							indexFile_map.put(numberStr, keyText);
							iter++;
						} // if
					} // else

					map = (HashMap)entries_map.get(keyText);
					// Text is stored under the language name, so the "default" file's text lands
					// under "english".
					map.put(tempStr,message);

				} // while
				reader.close();
				if (check)
					message("Read language file " + filename);
			} // while

			if (check == true) {
				// Here "lastIndexValue" is the last index used, not a count, so ten entries give
				// "9".
				iter--;
				iterStr = String.valueOf(iter);
				index_map.put("lastIndexValue", iterStr);
			} // if

		} // try
		catch(IOException e) {
			check = false;
			System.err.println("readLannovanMessages(): Unable to read from file " + filename);
		} // catch
		catch(NoSuchElementException e) {
			check = false;
			System.err.println("readLannovanMessages(): file " + file.getAbsolutePath() + " has invalid format");
		} // catch
		catch(NumberFormatException e) 	{
			System.err.println("readLannovanMessages(): file " + file.getAbsolutePath() + " has invalid format");
			check = false;
		} // catch
		catch(StringIndexOutOfBoundsException e) {
			System.err.println("readLannovanMessages(): file " + file.getAbsolutePath() + " has invalid format");
			check = false;
		} // catch

		// On any caught failure all three maps are emptied, so callers never see a partial load.
		if( check == false ) {
			entries_map.clear();
			lang_map.clear();
			index_map.clear();
		} // if
		return(check);
	} // readLannovanMessages
    
    // reads a single word from a file    
    public boolean readWord (Reader reader) {
        // Reads up to the next space, CR, LF or end of stream into newWord, consuming the
        // separator. Returns true only when a space ended the word, meaning the line has more to
        // read. Returns false at end of line, at end of stream, or on error.
        int x = 0,report =0;
        boolean check = true;
        char[] word = new char[100];
        
        try {          
            report = reader.read();
            
            while((report != ' ')&&(report !=13)&&(report!= 10)&&( report != -1)) {
                word[x] = (char) report;
                x++;
                report = reader.read();
            }//while    
            
            newWord = new String(word,0,x);
            // After a CR one more character is read, so a CRLF pair is consumed whole.
            if (report == 13)
                report = reader.read();      
        }//try
        
        catch(IOException ioe) {
            message("The main file didn't read word");
            check = false;
        }//catch        
                
        readFinish = newWord.startsWith(":;");
        if ((report == 13)||(report == 10)||(report == -1))
            check = false;
        
        return check;
    }//readWord
    
    // read a sinlge line from a file    
    public boolean readText(BufferedReader reader){
        // Reads the rest of the current line into newText without its terminator, and flags ":;"
        // as the end marker. Returns true when a line was read.
        try {
            newText = reader.readLine();
            
        }//try
        
        catch(IOException ioe) { 
            message("The main file didn't read line");
            return false;
        }//catch
        
        readFinish = newText.startsWith(":;");
        
        return newText != null;
    }//readText
    
    
    /**
     * Prints only while the shared output flag is set.
     */
    static void message(String msg){
        if (output)
            System.out.println(msg+"  ...FileIO Function");
    }//message
}//FileIO
