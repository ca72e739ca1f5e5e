/*
 * Stand-in for the native server (which can't be had): its "ExecServerFunction" service, for the
 * stand-in server StubServer.
 */
package com.lannovan.stubserver;

import com.lannovan.data.DataBuffer;
import com.lannovan.mlt.Language;
import com.lannovan.net.SSIPChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the server's "ExecServerFunction" service (see
 * client.ExecServerFunction): a call <code>id\nfn\nvalue</code> runs the function of
 * that name from the table on the buffer parsed from the value, and is answered
 * <code>id\nrc\nvalue</code> with the buffer as the function left it. An unknown
 * function answers -1 with the buffer unchanged.
 * <p>
 * Adding a function is one line, e.g.
 * <code>FUNCTIONS.put("NumFilesClipboard", (server, b) -> { b.setIntegerValue("numFiles", 0); return 0; });</code>
 * A function returning null leaves the call unanswered.
 */
public class ExecServerFunctionService implements Service {

    /**
     * A server function: fills in the buffer and returns the return code.
     */
    public interface Function {
        Integer call(StubServer server, DataBuffer buffer);
    }

    /** The server functions, by name. */
    public static final Map<String, Function> FUNCTIONS = new ConcurrentHashMap<String, Function>();

    static {
        FUNCTIONS.put("GetFieldDefaultValue", FormFunctions::getFieldDefaultValue);
        FUNCTIONS.put("GetLastValues", FormFunctions::getLastValues);
        FUNCTIONS.put("SaveFormValue", FormFunctions::saveFormValue);
        FUNCTIONS.put("SetDefaultType", FormFunctions::setDefaultType);
        FUNCTIONS.put("GetFontList", FormFunctions::getFontList);
        FUNCTIONS.put("GetPenList", FormFunctions::getPenList);
        FUNCTIONS.put("ColourColours", FormFunctions::colourColours);
        FUNCTIONS.put("DatabaseTableBrowser", FormFunctions::databaseTableBrowser);
        FUNCTIONS.put("TableFieldBrowser", FormFunctions::tableFieldBrowser);
        FUNCTIONS.put("ColumnValueBrowser", FormFunctions::columnValueBrowser);
        FUNCTIONS.put("GetAttributeValueList", FormFunctions::getAttributeValueList);
        FUNCTIONS.put("DatabaseTableQuery", FormFunctions::databaseTableQuery);
        FUNCTIONS.put("DatabaseTableUpdate", FormFunctions::databaseTableUpdate);
        FUNCTIONS.put("GetVersionInformation", SettingsFunctions::getVersionInformation);
        FUNCTIONS.put("GetDefaultPreferencesValues", SettingsFunctions::getDefaultPreferencesValues);
        FUNCTIONS.put("GetPlotterNames", SettingsFunctions::getPlotterNames);
        FUNCTIONS.put("NumFilesClipboard", FileFunctions::numFilesClipboard);
        FUNCTIONS.put("DeleteFiles", FileFunctions::deleteFiles);
        FUNCTIONS.put("CopyFiles", FileFunctions::copyFiles);
        FUNCTIONS.put("PasteFiles", FileFunctions::pasteFiles);
        FUNCTIONS.put("GetFileOptions", FileFunctions::getFileOptions);
        FUNCTIONS.put("OpenFile", FileFunctions::openFile);
        FUNCTIONS.put("GetRelativePath", FileFunctions::getRelativePath);
        FUNCTIONS.put("SetCurrentWorkingDirectory", FileFunctions::setCurrentWorkingDirectory);
        FUNCTIONS.put("ServerShellExploreDir", FileFunctions::serverShellExploreDir);
        FUNCTIONS.put("GetFormatPlugins", FileFunctions::getFormatPlugins);
        FUNCTIONS.put("ConvertFile", FileFunctions::convertFile);
        FUNCTIONS.put("GetAuditTrail", FileFunctions::getAuditTrail);
        FUNCTIONS.put("PlaneTreeStructure", FileFunctions::planeTreeStructure);
        FUNCTIONS.put("GetFileStatus", FileFunctions::getFileStatus);
        FUNCTIONS.put("GetSupportedCommands", FileFunctions::getSupportedCommands);
        FUNCTIONS.put("EnableHub", FileFunctions::enableHub);
        FUNCTIONS.put("DisableHub", FileFunctions::disableHub);
        FUNCTIONS.put("GetIsHubAvailable", FileFunctions::getIsHubAvailable);
        FUNCTIONS.put("GetIsHubInstalled", (server, b) -> 0);
        FUNCTIONS.put("GetIsHubBlocked", (server, b) -> -1);
        FUNCTIONS.put("GetCurrentProfile", FileFunctions::getCurrentProfile);
        FUNCTIONS.put("HubLocalRefresh", (server, b) -> 0);
        FUNCTIONS.put("GetProfileList", SettingsFunctions::getProfileList);
        FUNCTIONS.put("SetProfile", SettingsFunctions::setProfile);
        FUNCTIONS.put("RemoveProfile", SettingsFunctions::removeProfile);
        FUNCTIONS.put("FioMapFile", (server, b) -> {
            b.setValue("logicalExists", Boolean.FALSE);
            b.setStringValue("physicalFile", b.getStringValue("logicalFile"));
            return 0; });
        FUNCTIONS.put("ServerHelpURL", SettingsFunctions.options("helpURL"));
        FUNCTIONS.put("GetRobotMode", RobotFunctions::getRobotMode);
        FUNCTIONS.put("GetEntityNames", EntityFunctions::getEntityNames);
        FUNCTIONS.put("GetEntity", EntityFunctions::getEntity);
        // the chart styles and variogram edits arrive in the logged call; the reply echoes them
        FUNCTIONS.put("BasicStatisticsStyles", (server, b) -> 0);
        FUNCTIONS.put("UpdateVariogram", (server, b) -> 0);
        FUNCTIONS.put("DatabaseTreeStructure", TreeFunctions::databaseTreeStructure);
        FUNCTIONS.put("GetCustomisedKeys", SettingsFunctions.options("f1", "f2", "f3", "f4", "f5", "f6",
                "f7", "f8", "f9", "f10", "f11", "f12"));
        FUNCTIONS.put("SetSSIOption", (server, b) -> {
            server.getOptions().setProperty(b.getStringValue("key"), String.valueOf(b.getStringValue("option")));
            return 0; });
    }

    private StubServer server;

    public byte[] open(StubServer server, SSIPChannel channel, byte[] openData) {
        this.server = server;
        return null;
    }

    public void channelAccepted(SSIPChannel channel, byte[] acceptData) {
    }

    public void channelMessageIncoming(SSIPChannel channel) {
        byte[] data = channel.recv();
        if (data == null) {
            return;
        }
        String message = Language.bytesToString(data);
        server.log("ExecServerFunction", "in", message);
        String[] fields = message.split("\n", 3);
        if (fields.length < 3) {
            return;
        }
        Integer rc;
        String value = fields[2];
        try {
            DataBuffer buffer = DataBuffer.parseString(fields[2]);
            Function function = FUNCTIONS.get(fields[1]);
            rc = (function == null) ? Integer.valueOf(-1) : function.call(server, buffer);
            value = buffer.getDataValue().toString();
        } catch (Exception e) {
            server.log("ExecServerFunction", "error", fields[1] + ": " + e);
            rc = -1;
        }
        if (rc == null) {
            server.log("ExecServerFunction", "out", fields[0] + " not answered");
            return;
        }
        String reply = fields[0] + "\n" + rc + "\n" + value;
        server.log("ExecServerFunction", "out", reply);
        channel.send(Language.stringToBytes(reply));
    }

    public void channelClosed(SSIPChannel channel, String reason) {
    }
}
