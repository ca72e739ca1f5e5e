/*
 * Writes log text to a file, optionally prefixed with the current date and a location label, and
 * flushes after each write so the file stays current until dispose() closes it.
 */
package com.lannovan.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class Logger implements StringConstants,Disposable{
    
    private boolean dateStamped;
    private PrintWriter out;
    
    public Logger(String name) throws IOException{
        this(name, false);
    }
    
    public Logger(String name, boolean append) throws IOException{
        dateStamped = false;
        out = null;
        // With append false, an existing file is truncated; autoflush is on, and print() flushes
        // explicitly as well.
        out = new PrintWriter(new FileWriter(name, append), true);
    }
    
    public void setDateStamped(boolean dateStamped){
        this.dateStamped = dateStamped;
    }
    
    public boolean isDateStamped(){
        return dateStamped;
    }
    
    public void print(String message){
        out.print(message);
        out.flush();
    }
    
    public void debug(String message){
        debug(null, message);
    }
    
    public void debug(Object object, String message){
        // Uses the object's runtime class name as the location, so a null object throws
        // NullPointerException.
        debug(object.getClass().getName(), message);
    }
    
    public void debug(String location, String message){
        // Builds one line as "date<TAB>location: message". For example, location "Parser" and
        // message "done" with no date stamp give "Parser: done\n".
        StringBuffer data = new StringBuffer();
        if(isDateStamped()){
            String dateString = getDateString();
            data.append(dateString + "\t");
        }
        if(location != null){
            data.append(location + ": ");
        }
        data.append(message + "\n");
        print(data.toString());
    }
    
    private String getDateString(){
        Date currentDate = new Date();
        String dateString = currentDate.toString();
        return dateString;
    }
    
    public void dispose() {
        out.close();
    }
}
