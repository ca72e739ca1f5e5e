package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.client.ExecServerFunction;
import com.lannovan.client.StatusItem;
import com.lannovan.data.DataBuffer;
import com.lannovan.gui.Messager;
import com.lannovan.gui.LannovanRepaintManager;
import com.lannovan.gui.UIActivationListener;
import com.lannovan.gui.UIActiveManager;
import com.lannovan.mlt.GuidoMLTHandler;
import com.lannovan.mlt.MLTHandler;
import com.lannovan.mlt.MLTranslator;
import com.lannovan.util.StringUtils;
import com.lannovan.util.TimedOutException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.MutableComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclBoolean;
import tcl.lang.TclException;
import tcl.lang.TclInteger;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/**
 * Implementing Tcl's Command means the interpreter delivers every script call on this widget's
 * name to cmdProc; the other interfaces are the Guido widget contracts that the helper classes
 * call back through, such as GuidoTableCell for table use and UIActivationListener for the
 * registration done in setUIActive.
 */
public class GuidoComboBox 
        extends JComboBox
        implements Command,
            GuidoWidget,
            GuidoLegacyCallbackWidget,
            GuidoTableCell,
            Commandable,
            Configurable,
            LazySized,
            GuidoSettable,
            GuidoLastValue,
            UIActivationListener {

    /**
     * Case numbers for the switch in processComboBoxMethods; they only have to be distinct,
     * because comboMap is the only link between a Tcl method name and its case.
     */
    static private final int SET_MAXIMUM_LENGTH           = 0;
    static private final int GET_MAXIMUM_LENGTH           = 1;
    static private final int SET_TRANSLATE                = 2;
    static private final int GET_TRANSLATE                = 3;
    static private final int SET_FILE_ACCESS              = 4;
    static private final int GET_FILE_ACCESS              = 5;
    static private final int SET_EXCLUSIVE                = 6;
    static private final int IS_EXCLUSIVE                 = 7;
    static private final int ADD_ITEM                     = 8;
    static private final int GET_ITEM_AT                  = 9;
    static private final int REMOVE_ITEM                  = 10;
    static private final int REMOVE_ITEM_AT               = 11;
    static private final int REMOVE_ALL_ITEMS             = 12;
    static private final int SET_ALTERNATIVE_VALUES       = 13;
    static private final int SET_VALUES                   = 14;
    static private final int SET_MAXIMUM_ROW_COUNT        = 15;
    static private final int GET_MAXIMUM_ROW_COUNT        = 16;
    static private final int SET_STATUS_ITEM              = 17;
    static private final int SET_VALUE_IN_STATUS_ITEM     = 18;
    static private final int SET_NULL_ALLOWED             = 19;
    static private final int USE_ASSIST_KEY               = 20;
    static private final int SET_UI_ACTIVE                = 21;
    static private final int GET_ITEM_COUNT               = 22;
    static private final int SET_SHARED_LIST              = 23;
    static private final int SET_SORTED_LIST              = 24;
    static private final int SET_VALUE_IN_DISPLAY_STATUS_ITEM = 25;
    static private final int SET_ALTERNATIVE_MLT_KEYS     = 26;

    /**
     * Shared by all instances and filled once by the static block. A name missing from the map
     * makes processComboBoxMethods return false, so cmdProc moves on to the later dispatchers;
     * keys are matched exactly, so "addItem" resolves while "additem" does not.
     */
    static private HashMap<String, Integer> comboMap = new HashMap<String, Integer>();
    static {
        comboMap.put("setMaximumLength",        SET_MAXIMUM_LENGTH);
        comboMap.put("getMaximumLength",        GET_MAXIMUM_LENGTH);
        comboMap.put("setTranslate",            SET_TRANSLATE);
        comboMap.put("getTranslate",            GET_TRANSLATE);
        comboMap.put("setFileAccess",           SET_FILE_ACCESS);
        comboMap.put("getFileAccess",           GET_FILE_ACCESS);
        comboMap.put("setExclusive",            SET_EXCLUSIVE);
        comboMap.put("isExclusive",             IS_EXCLUSIVE);
        comboMap.put("addItem",                 ADD_ITEM);
        comboMap.put("getItemAt",               GET_ITEM_AT);
        comboMap.put("removeItem",              REMOVE_ITEM);
        comboMap.put("removeItemAt",            REMOVE_ITEM_AT);
        comboMap.put("removeAllItems",          REMOVE_ALL_ITEMS);
        comboMap.put("setAlternativeValues",            SET_ALTERNATIVE_VALUES);
        comboMap.put("setAlternativeMLTKeys",           SET_ALTERNATIVE_MLT_KEYS);
        comboMap.put("setValues",               SET_VALUES);
        comboMap.put("setMaximumRowCount",      SET_MAXIMUM_ROW_COUNT);
        comboMap.put("getMaximumRowCount",      GET_MAXIMUM_ROW_COUNT);
        comboMap.put("setStatusItem",           SET_STATUS_ITEM);
        comboMap.put("setValueInStatusItem",    SET_VALUE_IN_STATUS_ITEM);
        comboMap.put("setValueInDisplayStatusItem", SET_VALUE_IN_DISPLAY_STATUS_ITEM);
        comboMap.put("setNullAllowed",          SET_NULL_ALLOWED);
        comboMap.put("useAssistKey",            USE_ASSIST_KEY);
        comboMap.put("setUIActive",             SET_UI_ACTIVE);
        comboMap.put("getItemCount",            GET_ITEM_COUNT);
        comboMap.put("setSharedList",           SET_SHARED_LIST);
        comboMap.put("setSortedList",           SET_SORTED_LIST);
    }

    private GuidoLabel label = null;
    private GuidoEventHandler guidoEventHandler = null;
    /**
     * Set once setDependent has installed the ComboBoxItemListener, so later setDependent calls
     * add dependency listeners without adding a second item listener.
     */
    private boolean dependentSet = false;
    private GuidoAncestry ancestry = null;
    Object layoutConstraint = null;
    /**
     * Written by setValidated and read back by isGuidoValid after validation has run.
     */
    private boolean validated=false;
    private GuidoValidation validation = null;
    /**
     * When any of the five legacy flags is true, setSelectedItem stops firing the "valueChanged"
     * Guido action event.
     */
    private boolean legacyAction = false;
    private boolean legacyDependency = false;
    private boolean legacyValidation = false;
    private boolean legacyFocusGainedAction = false;
    private boolean legacyFocusLostAction = false;
    /**
     * Mode string passed to setFileAccess, kept so getFileAccess can report it.
     */
    private String fileAccessMode = null;

    private GuidoWidgetData m_widgetData = null;

    /**
     * Read by every GuidoComboBoxValue through useMLT(), so turning it off changes how entries
     * encode and translate their text from their next setValue on; entries already translated keep
     * their cached display text until then.
     */
    private boolean use_mlt = true;

    public boolean useMLT()
    {
        return use_mlt;
    }

    public void setUseMLT(boolean use)
    {
        use_mlt = use;
    }

    /**
     * One list entry. internalValue is what matching, equals and getCurrentValue use;
     * alternateValue, when set, is the source of the shown text and mlt_key says it is a key to
     * encode; displayValue caches the translated text delivered by the MLT handler, and clearing
     * it sends getDisplayValue back to the untranslated text. The four constants choose which side
     * setValue writes and whether an internal value may be translated.
     */
    class GuidoComboBoxValue {
        public static final int INTERNAL_VALUE_TRANSLATE = 0;
        public static final int ALTERNATE_VALUE = 1;
        public static final int MLT_KEY = 2;
        public static final int INTERNAL_VALUE_NO_TRANSLATE = 3;

        private String internalValue = null;
        private String alternateValue = null;
        /**
         * Package-visible and assigned directly by the four-argument constructor, without going
         * through setValue.
         */
        boolean mlt_key = false;
        /**
         * False only after an internal value was set with INTERNAL_VALUE_NO_TRANSLATE;
         * getAlternateValue then returns the internal value unencoded.
         */
        private boolean translate_internal = true;

        private String displayValue = null;

        public boolean isDisplayValueSet()
        {
            return displayValue != null;
        }

        /**
         * Back-reference used to find this entry's row and to fire change events on it; it has to
         * be the model the entry is added to, or the row lookups come back as -1.
         */
        private GuidoListModel model = null;

        /**
         * The most recent handler registered for this entry; each setValue that needs translation
         * replaces it, and applyTranslatedText compares itself with this field so late results
         * from an older registration are dropped.
         */
        private MLTHandler handler = null;

        public GuidoComboBoxValue(GuidoListModel listModel)
        {
            model = listModel;
        }

        /**
         * setValue runs here before the entry is in the list, so on the untranslated path its
         * change notice goes to row -1, or to an existing entry with the same internal value, and
         * inside a batch it only flags the model.
         */
        public GuidoComboBoxValue(GuidoListModel listModel, int what, String value)
        {
            this(listModel);

            setValue(what, value);
        }

        public GuidoComboBoxValue(GuidoListModel listModel, String value)
        {
            this(listModel);

            setValue(INTERNAL_VALUE_TRANSLATE, value);
        }

        public GuidoComboBoxValue(GuidoListModel listModel,
                                String internal,
                                String alternate)
        {
            this(listModel, internal, alternate, false);
        }

        /**
         * Only the internal value goes through setValue; the alternate text and key flag are
         * stored afterwards without a new registration. The shown text therefore starts as the raw
         * alternate and is replaced by the translation of the internal value if one arrives, until
         * a later setValue.
         */
        public GuidoComboBoxValue(GuidoListModel listModel,
                                String internal,
                                String alternate,
                                boolean mlt)
        {
            this(listModel, internal);
            
            alternateValue = alternate;
            mlt_key = mlt;
        }

        /**
         * Records the shown text first so the method can tell whether anything visible changed.
         * Internal kinds replace the value only when it differs and then clear the cache;
         * alternate kinds always replace the alternate and clear the cache. When the cache is
         * empty afterwards, or the shown text changed, the entry either registers a new
         * translation handler or, with no translation needed, tells the model its row changed.
         * Example: an entry with internal "A" given setValue(ALTERNATE_VALUE, "Apple") now shows
         * "Apple" and, with MLT on, registers a handler for "Apple".
         */
        public void setValue(int what, String value) {

            String old_display_value = getDisplayValue();
            switch(what) {
                case INTERNAL_VALUE_TRANSLATE:
                case INTERNAL_VALUE_NO_TRANSLATE:
                    // Repeating the same internal value keeps the old translate flag and cached
                    // text; if no translation has arrived yet the cache is still empty, so the
                    // registration below happens again.
                    if (internalValue == null || !internalValue.equals(value)) {
                        translate_internal = what == INTERNAL_VALUE_TRANSLATE;
                        internalValue = value;

                        displayValue = null;
                    }
                    break;
                case ALTERNATE_VALUE:
                case MLT_KEY:
                    alternateValue = value;
                    displayValue = null;
                    // The key flag follows the kind of the latest alternate write, so
                    // ALTERNATE_VALUE after MLT_KEY turns encoding off again.
                    mlt_key = what == MLT_KEY;
                    break;
                default:
            }

            if (displayValue == null ||
                !StringUtils.equals(getDisplayValue(), old_display_value))
            {

                if (needsTranslation()) {
                    // Captured once so the registration uses the text as it stands now, already
                    // encoded when getAlternateValue encodes it.
                    String altValueAtRegistering = getAlternateValue();
                    handler = new GuidoMLTHandler( ) {
                        public void applyTranslatedText(String text)
                        {
                            GuidoComboBoxValue cbv = GuidoComboBoxValue.this;

                            // Only the entry's current handler may write; a handler replaced by a
                            // later setValue, or dropped on the untranslated path, falls through
                            // and changes nothing.
                            if (this == cbv.handler) {
                                cbv.displayValue = text;

                                int index = cbv.model.getIndexOf(this);

                                // Inside a batch the row is only flagged and endBatchUpdate
                                // arranges one notice for the whole list; outside a batch the
                                // single row is refreshed at once.
                                if (model.isBatchUpdate()) {
                                    model.updateNeeded(index);
                                } else {
                                    cbv.model.fireContentsChanged(model,index,index);
                                }
                            }
                        }
                    };
                    
                    // MLTranslator decides for each text whether it belongs to the legacy scheme
                    // or the Guido scheme, and the handler is registered with the matching kind.
                    if (ClientManager.getMLT().isLegacyTranslation(altValueAtRegistering)) {
                        ClientManager.getMLT().registerLegacyTranslation(altValueAtRegistering, handler);
                    } else {
                        ClientManager.getMLT().registerGuidoTranslation(altValueAtRegistering, handler);
                    }

                } else {
                    // Dropping the handler makes any still-pending translation from an earlier
                    // registration fail the identity check in applyTranslatedText.
                    handler = null;

                    // getIndexOf matches by internal value, so this refreshes the first row with
                    // this entry's internal value, or row -1 when none is in the list yet.
                    int index = model.getIndexOf(this);
                    if (model.isBatchUpdate()) {
                        model.updateNeeded(index);
                    } else {
                        model.fireContentsChanged(model,index,index);
                    }
                }
            }
        }

        /**
         * The alternate exactly as stored, with no key encoding and no fallback to the internal
         * value; writeConfig uses it to write MLT keys back out unchanged.
         */
        public String getRawAlternateValue()
        {
            return alternateValue;
        }

        public boolean isAlternateMLTKey()
        {
            return mlt_key;
        }

        /**
         * True whenever the widget uses MLT, and also with MLT off when the alternate text is in
         * the legacy translation form, so legacy texts are still translated.
         */
        public boolean needsTranslation() {
            return useMLT() || MLTranslator.isLegacyTranslation(getAlternateValue());
        }

        /**
         * Chooses the text handed to the translator. A stored alternate wins and is encoded only
         * when it is an MLT key; otherwise the internal value is encoded when it is non-empty,
         * translatable, MLT is on and it is not legacy text. Example: internal "Yes" with no
         * alternate and MLT on gives encodeKey("Yes"); the same entry set with
         * INTERNAL_VALUE_NO_TRANSLATE gives "Yes"; the empty null-allowed entry gives "".
         */
        public String getAlternateValue()
        {
            if (alternateValue != null) {
                if (mlt_key) {
                    return MLTranslator.encodeKey(alternateValue);
                } else {
                    return alternateValue;
                }
            } else {
                if (internalValue != null && 
                   translate_internal && internalValue.length()>0 && useMLT() &&
                   !MLTranslator.isLegacyTranslation(internalValue)) {
                    return MLTranslator.encodeKey(internalValue);
                } else {
                    return internalValue;
                }
            }
        }

        /**
         * Serves as the shown text before a translation arrives, so a key appears in its raw
         * stored form rather than encoded.
         */
        public String getUnencodedAlternateValue()
        {
            if (alternateValue != null) {
                return alternateValue;
            } else {
                return internalValue;
            }
        }

        /**
         * The cached translation wins, then the raw alternate or internal value; null or empty
         * becomes a single space, so the null-allowed "" entry is shown as " " and
         * getInternalValue(String) has to match that space to find it.
         */
        public String getDisplayValue()
        {
            String result = null;

            if (displayValue != null) {
                result = displayValue;
            } else {
                result = getUnencodedAlternateValue();
            }

            if (result == null || "".equals(result)) {
                result = " ";
            }

            return result;
        }

        /**
         * Falls back to the alternate for entries created only with alternate text, such as extra
         * entries appended by setAlternativeValues; with neither set it throws, so every entry
         * must carry one of the two.
         */
        public String getInternalValue()
        {
            if (internalValue != null) {
                return internalValue;
            } else if (alternateValue != null) {
                return alternateValue;
            } else {
                throw new RuntimeException("null internal value in GuidoComboBox");
            }
        }

        /**
         * True only when an alternate was stored, translated or not; setMaximumLength uses it to
         * decide whether the editor gets a length limit.
         */
        public boolean hasDisplayValue() {
            return alternateValue != null;
        }

        public String toString()
        {
            return getDisplayValue();
        }

        /**
         * Equality is by internal value against either a String or another entry, which lets
         * searches such as getIndexOf("") or getSelectedItem().equals(...) work with plain
         * strings; any other type is unequal.
         */
        public boolean equals(Object obj)
        {
            if (obj != null) {
                if (obj instanceof String) {
                    return StringUtils.equals(obj, getInternalValue());
                } else if (obj instanceof GuidoComboBoxValue) {
                    GuidoComboBoxValue v = (GuidoComboBoxValue)obj;
                    return StringUtils.equals(v.getInternalValue(),getInternalValue());
                }
            }

            return false;
        }
    }

    /**
     * Combo box model that forwards the list contents and listener registrations to a
     * GuidoListModel but stores the selection itself. Several combos can therefore wrap one
     * GuidoListModel, as checkForSharedList does, and see the same entries while each keeps its
     * own selected item.
     */
    class SharedModel implements MutableComboBoxModel
    {
        GuidoListModel guidoModel = null;

        GuidoListModel getGuidoModel()
        {
            return guidoModel;
        }

        Object selectedItem;

        public SharedModel(GuidoListModel model) {
            guidoModel = model;
        }

        public void addElement(Object obj) {
            guidoModel.addElement(obj);
        }

        public void insertElementAt(Object obj, int index) {
            guidoModel.insertElementAt(obj, index);
        }

        public void removeElement(Object obj) {
            guidoModel.removeElement(obj);
        }

        public void removeElementAt(int index) {
            guidoModel.removeElementAt(index);
        }

        /**
         * With defaultOnly false an empty selection falls back to the first entry, which is what
         * Swing sees through getSelectedItem(); with true only an explicit selection is returned,
         * which setCurrentValue uses to tell whether anything has really been chosen.
         */
        public Object getSelectedItem(boolean defaultOnly) {
            Object item = selectedItem;

            if (!defaultOnly && item == null && getSize() > 0) {
                item = getElementAt(0);
            }

            return item;
        }

        public Object getSelectedItem()
        {
            return getSelectedItem(false);
        }

        public void setSelectedItem(Object anItem) {
            selectedItem = anItem;
        }

        public void addListDataListener(ListDataListener l) {
            guidoModel.addListDataListener(l);
        }

        public Object getElementAt(int index) {
            return guidoModel.getElementAt(index);
        }

        public int getSize() {
            return guidoModel.getSize();
        }

        public void removeListDataListener(ListDataListener l) {
            guidoModel.removeListDataListener(l);
        }
    }

    /**
     * List storage behind SharedModel, adding a batch mode that folds per-row change notices into
     * one whole-list notice, and a search by equals.
     */
    class GuidoListModel extends DefaultListModel
    {
        public GuidoListModel()
        {
            super();
        }

        boolean batchUpdate = false;
        boolean needsUpdate = false;

        /**
         * Clears needsUpdate so only changes made during this batch count toward the notice at its
         * end.
         */
        void startBatchUpdate()
        {
            batchUpdate = true;
            needsUpdate = false;
        }

        GuidoMLTHandler sync_handler = null;

        /**
         * Ends a batch begun by startBatchUpdate; a second call does nothing. When rows were
         * flagged and translateValues is set, a sync handler is registered with the MLT translator
         * and fires one notice for the whole list once called back; with translateValues false, or
         * no translator, the flagged rows get no notice here.
         */
        void endBatchUpdate(boolean translateValues) {
            if (batchUpdate) {
                batchUpdate = false;
                if (needsUpdate) {
                    needsUpdate = false;

                    if (translateValues) {
                        sync_handler = new GuidoMLTHandler() {
                            public void applyTranslatedText(String text)
                            {
                                // The range -1 to size-1 covers every row; the event's source is
                                // the handler rather than the model.
                                fireContentsChanged(this, -1, getSize()-1);
                            }
                        };

                        if (ClientManager.getMLT() != null) {
                            ClientManager.getMLT().registerSync(sync_handler);
                        }
                    }
                }
            }
        }

        boolean isBatchUpdate()
        {
            return batchUpdate;
        }

        /**
         * The index is not kept; any flagged row leads to a whole-list notice when the batch ends.
         */
        void updateNeeded(int index)
        {
            needsUpdate = true;
        }

        /**
         * Re-declared public so GuidoComboBoxValue and its handlers, which are not subclasses of
         * the list model, can call the otherwise protected Swing method.
         */
        public void fireContentsChanged(Object source, int index0, int index1)
        {
            super.fireContentsChanged(source, index0, index1);
        }

        /** Returns the index where the specified object is located in this list,
         *  or -1 if the object does not appear in the list.
         *  Uses the equals() method for matching, not the == operator.
         *
         *  @param anObject - the object to search for
         *  @return the index, or -1 if the object cannot be found.
         */
        public int getIndexOf(Object anObject) {
            // Locks the same model object that setMultipleItems, getCurrentValue and
            // setCurrentValue lock, so a search cannot interleave with a rebuild made under that
            // lock; the lock is reentrant, so calls from inside those methods do not block.
            synchronized(this) {
                if (anObject == null) {
                    for (int i = 0; i < getSize(); i++) {
                        if ((getElementAt(i)) == null) {
                            return i;
                        }
                    }
                } else {
                    for (int i = 0; i < getSize(); i++) {
                        // element.equals is GuidoComboBoxValue.equals, so a String argument
                        // matches by internal value: getIndexOf("") finds the empty null-allowed
                        // entry.
                        if ( (getElementAt(i)).equals(anObject)) {
                            return i;
                        }
                    }
                }
                return -1;
            }
        }
    }

    /**
     * Renders each entry by its shown text, so the popup lists translated or alternate text while
     * the entry object stays the selected value.
     */
    static class GuidoComboBoxRenderer extends BasicComboBoxRenderer {
        public GuidoComboBoxRenderer() {}

        public Component getListCellRendererComponent(
                JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            if (value != null && value instanceof GuidoComboBoxValue) {
                value = ((GuidoComboBoxValue)value).getDisplayValue();
            }

            return super.getListCellRendererComponent(list,
                                                      value,
                                                      index,
                                                      isSelected,
                                                      cellHasFocus);
        }
    }

    private GuidoCommandList commandList = null;
    private CurrentValueStatusItem currentValueStatusItem = null;
    private ValueInStatusItem valueInStatusItem = null;
    private ValueInStatusItem valueInDisplayStatusItem = null;
    /**
     * -1 means no limit; otherwise getCurrentValue cuts its result to this many characters.
     */
    private int maximumLength = -1;
    /**
     * A value passed to setCurrentValue before the widget was editable or had items; addItem,
     * setMultipleItems and checkForSharedList retry it and clear it only once it has actually
     * become the current value.
     */
    private String pendingDefault = null;
    private boolean itemsSet = false;
    private ComboBoxListSearcher searcher = null;
    /**
     * Set while the popup is open so the editor ignores setItem calls and keeps what the user
     * typed.
     */
    private boolean ignoreSetItem = false;
    /**
     * Set by Escape while the popup is open; popupMenuWillBecomeInvisible then restores oldValue
     * instead of committing the highlighted entry.
     */
    private boolean popupWasCancelled = false;
    private boolean sortedList = false;
    /**
     * True when the shared list has to be fetched again on the next focus gain or popup opening;
     * checkForSharedList clears it.
     */
    private boolean getSharedList = false;
    private String sharingComboBoxName = null;
    /**
     * Preferred size of the sharing combo's popup, whose height is reused for this combo's popup.
     */
    private Dimension sharingComboBoxPopupSize;
    private boolean registeredAsShared = false;
    /**
     * Combos that wrap this combo's list; notifySharingComboBoxes flags each one to fetch the list
     * again.
     */
    private Vector<GuidoComboBox> sharingComboNotificationList = new Vector<GuidoComboBox>();
    /**
     * Current value captured when the popup opens, restored on cancel and cleared when the popup
     * closes.
     */
    protected String oldValue = null;

    protected GuidoTable table = null;
    protected GuidoComboBoxTableCellRenderer tablerenderer = null;
    protected GuidoComboBoxTableCellEditor tableeditor = null;
    protected String defaultValue = null;
    protected ActionListener actionListener = null;

    protected GuidoLazySizer sizer;

    protected boolean isAssistAllowed = true;


    protected String lastValue = null;

    /**
     * Asks the server function "GetLastValues" for this field's remembered values and applies
     * "last_0", trimmed, as the current value, then fires "valueChanged". Returns that value, or
     * "" when no buffer could be made, the server gave no "last_0" or the call timed out; the
     * buffer is disposed after the call in each of those cases.
     */
    public String setToLastValue()
    {
	String list_item = "";
	DataBuffer buffer = createDefaultsManagerBuffer();
	if (buffer != null) {
	    try {
		ExecServerFunction.exec("GetLastValues", buffer); 
		if (buffer.getStringValue("last_0") != null)
		{
		    list_item = buffer.getStringValue("last_0").trim();
		    setCurrentValue(list_item);
		    fireGuidoActionEvent("valueChanged");
		}
	    } catch (TimedOutException e) {
	    }
	    buffer.dispose();
	}
	return list_item;
    }

    /**
     * Sends the current value to "GetFieldDefaultValue" and applies the returned "default",
     * trimmed, unless it equals "APPLICATION", which leaves the value alone; a time-out also
     * leaves it unchanged.
     */
    public void setToDefaultValue()
    {
	DataBuffer buffer = createDefaultsManagerBuffer();
	if (buffer != null) {
	    try {
		buffer.setStringValue("current_value", getCurrentValue());
		ExecServerFunction.exec("GetFieldDefaultValue", buffer); 
		String default_value = buffer.getStringValue("default").trim();;
		if (default_value.compareTo("APPLICATION") != 0)
                {
                    // If the list is empty, put the default value
                    // into the editor, then make it the current one
                    if (getItemCount() == 0)
                    {
                        // With an empty list there is no entry for setCurrentValue to select, so
                        // the text is written into the editor directly first.
                        getEditor().setItem(default_value);
                    }

                    setCurrentValue(default_value);
                }
	    } catch (TimedOutException e) {
	    }
	    buffer.dispose();
	}
    }

    /**
     * Hands a right-button release to the form's context handling along with this field's table,
     * cell editor, tooltip and name, but only when the combo has focus or is a table column, and
     * belongs to a form.
     */
    public void mouseReleasedMethod(MouseEvent e)
    {
		GuidoForm this_form = Guido.getForm(GuidoComboBox.this);
		if ((hasFocus() || table != null) && this_form != null)
		{
			  this_form.mouseReleasedMethod(e,
                                            table, 
					    tableeditor,
					    getToolTipText(),
					    this,
					    getName());
		}

    }

    public void setCurrentValueFromMenu(String value)
    {
	setCurrentValue(value);
    }

    /**
     * Stores the current value through the server function "SaveFormValue" under the form, field
     * and table keys built by createDefaultsManagerBuffer; a time-out is ignored.
     */
    public void saveLastValue()
    {
	    DataBuffer buffer = createDefaultsManagerBuffer();
	  if (buffer != null) {
	  try {
		buffer.setStringValue("value", getCurrentValue());
		ExecServerFunction.exec("SaveFormValue", buffer); 
           } catch (TimedOutException e) {
	   	 }
	     buffer.dispose();
	}
    }

    /**
     * Get the list model behind the current shared combo box model
     */
    GuidoListModel getGuidoListModel()
    {
        // The cast holds because the constructor and checkForSharedList only install SharedModel;
        // any other model set on the combo would make this throw ClassCastException.
        return ((SharedModel)getModel()).getGuidoModel();
    }

    /**
     * The order of steps matters: guidoEventHandler and the validation must exist before
     * setNullAllowed, which suspends events through the first and reads the second, and the
     * GuidoComboBoxEditor must be installed before getGuidoField is used, because that method
     * casts the editor component to GuidoField.
     */
    public GuidoComboBox() {

        setOpaque(false);

        setModel(new SharedModel(new GuidoListModel()));
        setRenderer(new GuidoComboBoxRenderer());

        sizer = new GuidoLazySizer(this);
        m_widgetData = new GuidoWidgetData();
        setAlignmentX(0f);
        setAlignmentY(0f);

	if (!LannovanRepaintManager.isEnabled())
	{
	    // Heavyweight popups are used whenever the custom repaint manager is disabled.
	    setLightWeightPopupEnabled(false);
	}

        label = null;
        dependentSet = false;

        validated = false;
        guidoEventHandler = new GuidoEventHandler(this);

        validation = new GuidoValidation(this);
        setNullAllowed(validation.isNullAllowed());

        commandList = new GuidoCommandList(this);

        // Item listener installed on every instance; the ComboBoxItemListener is added separately,
        // and only by setDependent.
        addItemListener(
            new GuidoComboBoxActionChanger(this));

	// Kept in a field because setMultipleItems, setCurrentValue and the cell editor remove and
	// re-add it around selection changes they make themselves.
	actionListener = new GuidoActionHandler(this);
        addActionListener(actionListener);


        setActionCommand(null);

        // Replaces the default editor with one backed by a GuidoField; every getGuidoField call
        // depends on this editor being in place.
        setEditor(new GuidoComboBoxEditor());

        addComponentListener(new ComponentAdapter() {

            public void componentResized(ComponentEvent e)
            {
                // Marks the lazy sizer's size as changed on every resize.
                sizer.setSizeChanged(true);
            }

        });


        addMouseListener(new MouseAdapter() {

            public void mouseReleased(MouseEvent e)
            {
                 //Was the Right Mouse button clicked?
                if (SwingUtilities.isRightMouseButton(e))
                {

                   // Only right-button releases reach the form's context handling; other buttons
                   // are left to Swing.
                   mouseReleasedMethod(e);
            	}
            	

            }

        });

        addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent event)
            {
                // Gaining focus is one of the two points where a due shared-list fetch happens;
                // the popup opening is the other.
                checkForSharedList();
                if (isEditable())
                {
                    getEditor().selectAll();
                }

		// While help display is on, the form's help is shown by default and the field's own
		// tooltip replaces it when non-empty, unless the form is set to show its own help.
		if (Guido.getForm(GuidoComboBox.this) != null &&
		    Messager.getHelpDisplayed())
		{
		    String help = Guido.getForm(GuidoComboBox.this).getToolTipText();
		    if (!Guido.getForm(GuidoComboBox.this).isShowingFormHelp())
		    {
			String field_help = getToolTipText();
			if (field_help != null && field_help.length() > 0)
			{
			    help = field_help;
			}
		    }
		    if (help != null && help.length() > 0)
		    {
			Messager.showHelp(help);
		    }
		}
            }
            public void focusLost(FocusEvent event) {}
        });

        // use the guido field's focus listener to check for a shared field list
        // because the guido field is the only thing that will receive focus
        // from the mouse even if the combo is not editable ...

        getGuidoField().addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent event)
            {
                checkForSharedList();
            }

            public void focusLost(FocusEvent event) {}

        });

        // Prepares the popup each time it opens and restores the editing state when it closes.
        addPopupMenuListener(new GuidoPopupMenuListner());


        searcher = new ComboBoxListSearcher();

        // The wheel moves the selection only while the combo itself owns keyboard focus.
        addMouseWheelListener(new MouseWheelComboBoxListener());

    }       // constructor

    public GuidoComboBox(Interp interp, String name, TclObject body)
        throws TclException
    {
        // The default constructor builds the widget first; the helper then applies the Tcl name
        // and body, and the field's event handler gets the interpreter so its callbacks run in it.
        this();
        GuidoObjectHelper.jaclConstructor(this, interp, name, body);
        getGuidoField().getGuidoEventHandler().setInterp(interp);
    }

    /**
     * This method gets the contents of the object in string format
     *
     * @return  the contents of the object
     */
    public String paramString() {
        // Only the name goes into the description, which toString wraps with the class name,
        // giving for example "(com.lannovan.guido.GuidoComboBox)[name=city]".
        StringBuffer buffer = new StringBuffer();
        buffer.append("name=" + getName());
        return buffer.toString();
    }

    /**
     * This method gets the text string for this object
     *
     * @return  textual description
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("("+this.getClass().getName()+")");
        buffer.append("[");
        buffer.append(paramString());
        buffer.append("]");
        return buffer.toString();
    }

    public GuidoWidgetData getWidgetData()
    {
        return m_widgetData;
    }

    public void superRequestFocus()
    {
        super.requestFocus();
    }

    /**
     * An editable combo passes focus to its GuidoField, where typing happens; a non-editable one
     * takes focus itself. superRequestFocus skips this choice.
     */
    public void requestFocus()
    {
        if (isEditable())
        {
            getGuidoField().requestFocus();
        }
        else
        {
            super.requestFocus();
        }
    }

    public void setLastValue(String v)
    {
        lastValue = v;
    }

    public String getLastValue()
    {
        return lastValue;
    }


    /**
     * Dispatches a Tcl command to the matching method group of this widget.
     *
     * @exception  TclException
     */
    public void cmdProc(Interp interp, TclObject[] argv) throws TclException {
        argv[0].toString();
        // argv holds the widget name followed by the method name and its arguments, so at least
        // two elements are required.
        String cmd = argv[1].toString();

        // The dispatchers run in this order and the first to return true ends the call, so a
        // method name handled by an earlier helper never reaches a later one or the setNoMLT case
        // below.
        if (GuidoObjectHelper.processObjectMethods(interp,argv,this))
            return;

        if (processComboBoxMethods(interp,argv))
            return;

        if (GuidoObjectHelper.processLegacyCallbackMethods(interp,argv,this))
            return;

        if (GuidoWidgetHelper.processWidgetMethods(interp,argv,this))
            return;

        if (GuidoWidgetHelper.processStandardValidationMethods(interp,argv,this))
            return;

        if (GuidoEventHandler.processCallbackMethods(interp,argv,this))
            return;

        if (getGuidoField().processFieldMethods(interp,argv))
            return;

        // With no argument MLT is turned off; with one the boolean is inverted, so "setNoMLT
        // false" turns MLT back on. Entries already in the list keep their text until they are
        // next set.
        if (cmd.equals("setNoMLT"))
        {
            if (argv.length == 2)
            {
                setUseMLT(false);
            }
            else if (argv.length == 3)
            {
                setUseMLT(!Guido.stringToBoolean(interp, argv[2].toString()));
            }
            else
            {
                throw new GuidoInvalidSignatureException(interp, "setNoMLT", getType_2(), getName(), Guido.getMethodSignature("setNoMLT"));
            }
        }
        else
        {
            throw new GuidoUnknownMethodException(interp, "GuidoComboBox", getName(), cmd);
        }
    }

    /**
     * Valid only while the GuidoComboBoxEditor is installed, because it casts the editor
     * component.
     */
    public GuidoField getGuidoField() {
        return (GuidoField)getEditor().getEditorComponent();
    }

    /**
     * Each call records the mode and adds a GuidoFileValidationListener for it.
     */
    public void setFileAccess(String mode) {
        fileAccessMode = mode;
        addGuidoListener(new GuidoFileValidationListener(this, mode));
    }

    public String getFileAccess() {
        return fileAccessMode;
    }

    /**
     * Exclusive means only list entries are accepted, so the combo is editable exactly when it is
     * not exclusive.
     */
    public void setExclusive(boolean flag) {
        exclusive = flag;
        setEditable(!flag);
    }

    public void setEditable(boolean flag)
    {
        // Children are fixed up again after the change, so the editor and button present
        // afterwards also carry no tooltip or Escape binding of their own.
        super.setEditable(flag);
        fixupChildrenToolTips();
    }

    public void setToolTipText(String text)
    {
        super.setToolTipText(text);
        fixupChildrenToolTips();
    }

    /** Clear the children's tooltips and escape key bindings */
    void fixupChildrenToolTips()
    {
        // Goes through the direct children only: each JComponent child loses its Escape binding
        // and gets an empty tooltip.
        KeyStroke keystroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        Component [] children = getComponents();

        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof JComponent) {
                JComponent child = (JComponent)children[i];
                child.unregisterKeyboardAction(keystroke);
                child.setToolTipText("");
            }
        }
    }

    public void setUI(ComboBoxUI newUI)
    {
        super.setUI(newUI);

        if (newUI != null) {
            // The Escape binding is removed on the event thread after this call returns, not at
            // once; a null UI skips this.
            SwingUtilities.invokeLater(
                new Runnable() {
                    public void run()
                    {
                        KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0);
                        unregisterKeyboardAction(key);
                    }
            });
        }
    }


    /**
     * Starts true; setExclusive changes it together with editability, while writing the field
     * directly leaves editability as it was.
     */
    boolean exclusive = true;
    /**
     * Passed to endBatchUpdate; when false, batch rebuilds end without registering the sync
     * handler.
     */
    protected boolean translateValues = true;

    public boolean isExclusive() {
        return exclusive;
    }

    public void setSortedList(boolean flag) {
        sortedList = flag;
    }

    public boolean isSortedList() {
        return sortedList;
    }

    protected void setItemsSet(boolean flag)
    {
        itemsSet = flag;
    }

    protected boolean isItemsSet()
    {
        return itemsSet;
    }

    /**
     * Adds a new entry only when no existing entry has this internal value. Example: with entries
     * "Red" and "Blue", addItem("Red") changes nothing, while addItem("Green") appends it, marks
     * the items as set and retries any pending default. A null item is ignored.
     */
    public void addItem(String item) {
        if (item != null) {
                boolean found = false;

                // compare with equals() rather than by identity
                for (int i = 0; i < getModel().getSize(); i++) {
                    // The element's equals compares its internal value with the string, so a match
                    // is by internal value, not by shown text.
                    if ((getModel().getElementAt(i)).equals(item)) {
                        found = true;
                        break;
                    }
                }

                if (!found) {

                    getGuidoListModel().addElement(
                        new GuidoComboBoxValue(getGuidoListModel(),
                                             item));

                    setItemsSet(true);
                    if (pendingDefault != null) {
                        setCurrentValue(pendingDefault);
                        // The pending default stays pending when the new entries still do not let
                        // it be selected, for example in exclusive mode before its own entry
                        // arrives.
                        if (pendingDefault.equals(getCurrentValue())) {
                            pendingDefault = null;
                        }
                    }
                }
        }
    }

    /**
     * Strings go to addItem(String); a GuidoComboBoxValue is copied rather than added as is, and
     * any other type is ignored. The copy takes the internal value and the text from
     * getAlternateValue, which for an MLT key is already encoded, and its key flag is false.
     */
    public void addItem(Object item) {
        if (item != null) {
            if (item instanceof String) {
                addItem((String)item);
            } else if (item instanceof GuidoComboBoxValue) {
                GuidoComboBoxValue value = (GuidoComboBoxValue) item;
                if (value != null) {
                    boolean found = false;

                    for (int i = 0; i < getModel().getSize(); i++) {
                        if ((getModel().getElementAt(i)).equals(value)) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {

                        getGuidoListModel().addElement(
                            new GuidoComboBoxValue(getGuidoListModel(),
                                                value.getInternalValue(),
                                                value.getAlternateValue()));

                        setItemsSet(true);
                        if (pendingDefault != null) {
                            setCurrentValue(pendingDefault);
                            if (pendingDefault.equals(getCurrentValue())) {
                                pendingDefault = null;
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Entries are inserted as they are; any other non-null item is wrapped with its toString as
     * internal value; null is ignored. Unlike addItem there is no duplicate check.
     */
    public void insertItemAt(Object item, int index)
    {
        if (item instanceof GuidoComboBoxValue) {
            super.insertItemAt(item,index);
        } else if (item != null){
            GuidoComboBoxValue cbv = new GuidoComboBoxValue(getGuidoListModel(), item.toString());
            super.insertItemAt(cbv,index);
        }
    }

    /**
     * Replaces the internal values position by position, translating them when MLT is on.
     */
    public void setMultipleItems(String []items)
    {
        setMultipleItems(items, GuidoComboBoxValue.INTERNAL_VALUE_TRANSLATE, true);
    }

    /**
     * The same positional rewrite, but the values are never encoded or translated; entries whose
     * internal value is unchanged keep their earlier translate setting.
     */
    public void setInternalValuesNoMLTIfNew(String []items)
    {
        setMultipleItems(items, GuidoComboBoxValue.INTERNAL_VALUE_NO_TRANSLATE, true);
    }

    /**
     * Rebuilds the list in place under the model lock. The empty null-allowed entry is taken out
     * first so items line up with positions; existing entries are overwritten through setValue,
     * missing ones are appended, surplus ones removed, and the empty entry goes back at index 0.
     * Example: list "", A, B, C with null allowed and items X, Y gives A to X, B to Y, C removed,
     * then "", X, Y. Afterwards the earlier current value, then any pending default, is set again.
     */
    private void setMultipleItems(String []items, int what, boolean fireActions)
    {
        // serialise access to the list model
        synchronized(getGuidoListModel()) {
            if (!fireActions) {
                // With fireActions false the combo's action listener stays detached for the whole
                // rebuild, including the value restoring at the end.
                removeActionListener(actionListener);
            }

            String oldVal = getCurrentValue();

            // Row changes inside the batch are only flagged, so they lead to one notice when the
            // batch ends.
            getGuidoListModel().startBatchUpdate();

            boolean oldIsNullAllowed = isNullAllowed();

            if (oldIsNullAllowed) {
                // The second argument false keeps setNullAllowed from selecting another entry
                // while the list is half rebuilt.
                setNullAllowed(false,false);
            }

            int i = 0;
            if (items != null) {
                for (i=0;i<items.length;i++) {

                    String item = items[i];

                    if (i < getModel().getSize()) {

                        GuidoComboBoxValue value =
                            (GuidoComboBoxValue)getModel().getElementAt(i);

                        // Overwriting reuses the entry object, and setValue then notifies only
                        // when the entry's visible text actually changes.
                        value.setValue(what, item);

                    } else {

                        GuidoComboBoxValue value =
                            new GuidoComboBoxValue(getGuidoListModel(),
                                                 what,
                                                 item);

                        getGuidoListModel().addElement(value);

                    }

                }
            }

            // Removing at the same index repeatedly shrinks the list until its size equals the
            // number of items; with a null items array every entry goes before the empty entry is
            // put back.
            while (i < getModel().getSize()) {
                getGuidoListModel().removeElementAt(i);
            }

            if (oldIsNullAllowed) {
                // The empty entry returns at index 0 without touching the current value.
                setNullAllowed(true,false);
            }

            if (!fireActions) {
                addActionListener(actionListener);
            }

            setItemsSet(true);
            // If the earlier value no longer has an entry, setCurrentValue keeps it as free text
            // in non-exclusive mode; in exclusive mode it is applied only when nothing is
            // explicitly selected, and then clears the selection.
            setCurrentValue(oldVal);
            if (pendingDefault != null) {
                setCurrentValue(pendingDefault);
                if (pendingDefault.equals(getCurrentValue())) {
                    pendingDefault = null;
                }
            }

            // The batch ends after the value restoring, so rows flagged by both the rebuild and
            // the restoring are covered by the one notice endBatchUpdate arranges.
            getGuidoListModel().endBatchUpdate(translateValues);
        }
    }

    public void setMultipleItems(Vector<String> items)
    {
        if (items != null) {
            // A null vector is passed on as a null array, which empties the list apart from the
            // empty entry when null is allowed.
            setMultipleItems(items.toArray(new String[0]));
        } else {
            setMultipleItems((String[]) null);
        }
    }

    public void setAlternativeValues(Vector<String> items)
    {
        if (items != null) {
            setAlternativeValues(items.toArray(new String[0]));
        } else {
            setAlternativeValues((String[]) null);
        }
    }

    /**
     * Internal values in list order; when null is allowed this includes the "" entry at the front.
     */
    public Vector<String> getAllValues(){
        Vector<String> allValues = new Vector<String>();
        for (int i = 0; i < getModel().getSize(); i++) {
            GuidoComboBoxValue elem = (GuidoComboBoxValue)
                getModel().getElementAt(i);
            if (elem != null && elem.getInternalValue() != null)
                allValues.add(elem.getInternalValue());
        }
        return allValues;
    }

    void setValues(String []items) {
        setMultipleItems(items);
    }

    /**
     * Writes alternate text onto the entries by position after the empty entry has been taken out,
     * so the first item labels the first non-empty entry. Example: internal values "", "a", "b"
     * with alternates Apple and Banana show " ", Apple, Banana. Items beyond the existing entries
     * become new entries whose internal value falls back to the alternate.
     */
    public void setAlternativeValues(String items []) {
        setMultipleItems(items, GuidoComboBoxValue.ALTERNATE_VALUE, true);
    }

    /**
     * The same positional write, but each item is an MLT key that getAlternateValue encodes before
     * translation.
     */
    public void setAlternativeMLTKeys(String items []) {
        setMultipleItems(items, GuidoComboBoxValue.MLT_KEY, true);
    }

    /**
     * Get the display value, or alternate value (not encoded for MLT) for the
     * given internal value.
     *
     * @param value - the internal value to look for
     *
     * @return - the display value for the passed in internal value
     */
    public String getDisplayValue(String value)
    {
        // Finds the first entry with this internal value and takes its shown text; an unknown
        // value is returned as it is and null or empty becomes "". Either way the result goes
        // through the field's formatDecimals.
        String result = value;

        if (value == null || value.length() == 0) {
            result = "";
        } else {
            for (int i = 0; i < getModel().getSize(); i++) {
                GuidoComboBoxValue v = (GuidoComboBoxValue)getModel().getElementAt(i);
                if ((value.equals(v.getInternalValue()))) {
                    result = v.getDisplayValue();
                    break;
                }
            }
        }

        return getGuidoField().formatDecimals(result);
    }

    /**
     * Get the internal value (unencoded) for the given display value.
     *
     * @param value - the display value to look for
     *
     * @return - the internal value for the passed in display value
     */
    public String getInternalValue(String value)
    {
        // The reverse of getDisplayValue(String), matching against the shown text that toString
        // returns. Example: " " matches the null-allowed entry, whose shown text is a single
        // space, and returns ""; text that matches no entry comes back unchanged.
        String result = value;

        if (value == null || value.length() == 0) {
            result = "";
        } else {
            for (int i = 0; i < getModel().getSize(); i++) {
                if ((value.equals(getModel().getElementAt(i).toString()))) {
                    result = ((GuidoComboBoxValue)getModel().getElementAt(i)).getInternalValue();
                    break;
                }
            }
        }

        return result;
    }

    public void setTranslate(String mode)
    {
        // Translation mode lives on the GuidoField editor; the combo only forwards it.
        getGuidoField().setTranslate(mode);
    }

    public String getTranslate()
    {
        return getGuidoField().getTranslate();
    }

    /**
     * Takes a number or, failing that, the name of an integer constant that ClientManager
     * resolves. Example: "20" gives 20; a constant name gives the value ClientManager holds for
     * it.
     */
    public void setMaximumLength(String len) {

        int value;

        try {
            value = Integer.parseInt(len);
        } catch (NumberFormatException e) {
            value = ClientManager.getIntConstant(len);
        }

        maximumLength = value;

        // The editor gets the limit only when MLT is off and no entry has alternate text;
        // otherwise only getCurrentValue applies it.
        boolean alternates = useMLT();

        for (int i = 0; i < getModel().getSize(); i++) {
            if (((GuidoComboBoxValue)getModel().getElementAt(i)).hasDisplayValue()) {
                alternates = true;
                break;
            }
        }

        // Non-editable combos never pass the limit on to their field.
        if (isEditable() && !alternates) {
            getGuidoField().setMaximumLength(Integer.toString(maximumLength));
        }
    }

    public int getMaximumLength() {
        return maximumLength;
    }

    /**
     * In a table the value is the current row's cell. Otherwise the editor's item is compared with
     * each entry's shown text and turned into that entry's internal value, or returned as typed
     * when nothing matches, and the result is cut to maximumLength. Example: non-exclusive, an
     * entry with internal "APL" showing "Apple": text "Apple" gives "APL", "Pear" gives "Pear", or
     * "Pea" with a maximum length of 3.
     */
    public String getCurrentValue() {

        if (table != null) {

            return getCurrentValue(table.getCurrentRow());

        } else { synchronized(getGuidoListModel()) {

            // prefer a list item matching the editor text; otherwise fall
            // back to the selected or first item where required

            Object val = getEditor().getItem();
            // A null item from the editor gives a null result.
            if (val != null) {


                boolean found = false;

                for (int i=0;i<getItemCount();i++) {
                    // The comparison is on the shown text, exact and case-sensitive.
                    if (getItemAt(i).toString().equals(val)) {
                        val = getItemAt(i);
                        found = true;
                        break;
                    }
                }

                // The text is replaced by the selected entry, or by the first entry when none is
                // selected, if it is empty while null is not allowed, or if it matches nothing in
                // exclusive mode; an empty list leaves the text as it is.
                if ( (!isNullAllowed() && val.equals(""))
                      || ( isExclusive() && !found )) {
                    if (getSelectedIndex() >= 0) {
                        val = getItemAt(getSelectedIndex());
                    } else if (getItemCount()>0) {
                        val = getItemAt(0);
                    }
                }


                String value = null;
                if (val instanceof GuidoComboBoxValue) {
                    GuidoComboBoxValue cbv = (GuidoComboBoxValue)val;
                    value = cbv.getInternalValue();
                } else {
                    value = val.toString();
                }

                // truncate to the maximum length
                if (maximumLength > -1 && value != null && value.length() > maximumLength) {
                    value = value.substring(0,maximumLength);
                }

                return value;
            }
        }}

        return null;
    }

    /**
     * Returns the first entry whose internal value equals the argument under StringUtils.equals,
     * or null when there is none.
     */
    private GuidoComboBoxValue getModelValueFor(String value)
    {
        GuidoComboBoxValue modelValue = null;
        for (int i = 0; i < getModel().getSize(); i++) {
            GuidoComboBoxValue cbvi = (GuidoComboBoxValue)getModel().getElementAt(i);
            if (StringUtils.equals(cbvi.getInternalValue(), value)) {
                modelValue = cbvi;
                break;
            }
        }
        return modelValue;
    }

    /**
     * Sets the value by internal value. A value containing a newline instead replaces the list
     * with one item per non-empty line: "a\nb" and "a\n\nb" both give a, b, and this call selects
     * nothing.
     */
    public void setCurrentValue(String value)
    {
        // a multi-line value replaces the list items
        if (value != null && value.indexOf('\n') != -1) {

            Vector<String> values = new Vector<String>();

            StringTokenizer tokens = new StringTokenizer(value,"\n");
            while (tokens.hasMoreTokens()) {
                values.add(tokens.nextToken());
            }

            setMultipleItems(values);

            return;
        }

        synchronized(getGuidoListModel()) {
            // Before the combo is editable or has items there is nothing to select, so the value
            // is kept as pendingDefault for addItem, setMultipleItems or checkForSharedList to
            // apply.
            if (isEditable() || isItemsSet()) {


                if (table != null) {

                    setCurrentValue(table.getCurrentRow(), value);

                } else {

                    Object modelValue = getModelValueFor(value);

                    // A non-exclusive combo accepts an unknown value as plain text; an exclusive
                    // one accepts only entries.
                    if (modelValue == null && !isExclusive()) {
                        modelValue = value;
                    }

                    // An exclusive combo given an unknown value changes nothing once something is
                    // explicitly selected; with no explicit selection the null value goes through
                    // and clears the selection and the field. Example: exclusive, entries a and b,
                    // nothing selected, setCurrentValue("z") clears; after a is selected,
                    // setCurrentValue("z") leaves a.
                    if (modelValue != null ||
                        ( isExclusive() &&
                          ((SharedModel)getModel()).getSelectedItem(true) == null)) {

                        // When the value is already selected only the field text is refreshed, and
                        // no events are fired.
                        if (getSelectedItem() != null &&
                            getSelectedItem().equals(modelValue))
                        {
                            getGuidoField().setCurrentValue(modelValue.toString());
                        }
                        else
                        {
                            // Detaching the action listener keeps this programmatic change from
                            // reaching it; setSelectedItem still fires the "valueChanged" Guido
                            // event, and a dependency event and repaint follow.
                            removeActionListener(actionListener);
                            setSelectedItem(modelValue);
                            addActionListener(actionListener);

                            getGuidoField().setCurrentValue( modelValue != null ?
                                                             modelValue.toString() :
                                                             null );
                            fireGuidoDependencyEvent();
                            repaint();
                        }
                    }
                }
            } else {
                pendingDefault = value;
            }
        }
    }

    public void setValidated(boolean flag) {
        validated = flag;
    }

    public boolean isValidated() {
        return validated;
    }

    public GuidoValidation getValidation() {
        return validation;
    }

    /**
     * A standalone combo validates its current value only when input is allowed and otherwise
     * counts as valid; a table column delegates to GuidoTableCellHelper. The result is whatever
     * the validated flag holds afterwards.
     */
    public boolean isGuidoValid() {
        if (table == null) {
            if (isInputAllowed()) {
                getValidation().validate(getCurrentValue());
            } else {
                setValidated(true);
            }
        } else {
            GuidoTableCellHelper.isGuidoValid(this);
        }

        return isValidated();
    }

    /** Returns the object version for each widget respectively */
    public GuidoObject getObject() {
        return GuidoObjectHelper.getObject(this);
    }

    /** Returns the procedure name for this widget */
    public String getProcName() {
        return GuidoObjectHelper.getProcName(this);
    }

    /** Returns the Guido type of this widget */
    public String getType_2() {
        return GuidoObjectHelper.getType(this);
    }

    /** Sets the label text for this object */
    public void setGuidoLabel(String newLabel) {
        // In a table the label is also the column heading, so the heading and the table header are
        // refreshed too.
        label = GuidoObjectHelper.setGuidoLabel(this,newLabel);
        if (table != null) {
            table.setTableCellColumnHeadingLabel(table,
                label,this,
                table.getColumn(this),
                table.getColumnModel().getColumnIndex(this));
            table.revalidate();
            table.getTableHeader().revalidate();
        }
    }

    public GuidoLabel getGuidoLabel() {
        return label;
    }

    /** Returns the label text */
    public String getLabelText() {
        return GuidoObjectHelper.getLabelText(this);
    }

    public String getLabelMLTKey() {
        return GuidoObjectHelper.getLabelMLTKey(this);
    }

    public void setWidthBaseChar(double x) {
        sizer.setWidthBaseChar(x);
    }

    public double getWidthBaseChar() {
        return sizer.getWidthBaseChar();
    }

    public void setHeightBaseChar(double y) {
        sizer.setHeightBaseChar(y);
    }

    public double getHeightBaseChar() {
        return sizer.getHeightBaseChar();
    }

    public Dimension getSuperPreferredSize() {
        return super.getPreferredSize();
    }

    private GuidoField guidoFieldForHeight = null;

    /**
     * Width is the lazy sizer's width plus two and a half times GuidoLazySizer's metrics width;
     * height is the preferred height of a plain GuidoField created once and kept for this.
     * getMinimumSize and getMaximumSize return the same size, so layouts that honour them hold the
     * combo at it.
     */
    public Dimension getPreferredSize()
    {
        Dimension size = sizer.getPreferredSize();

        size.width = (int)(size.width + GuidoLazySizer.getMetricsWidth() * 2.5);

        if (guidoFieldForHeight == null) {
            guidoFieldForHeight = new GuidoField();
        }

        size.height = guidoFieldForHeight.getPreferredSize().height;

        return size;
    }

    public Dimension getMinimumSize()
    {
        return getPreferredSize();
    }

    public Dimension getMaximumSize()
    {
        return getPreferredSize();
    }

    public void setPreferredSize(Dimension d)
    {
        super.setPreferredSize(d);
        // Marks the sizer's size as changed, as a resize does.
        sizer.setSizeChanged(true);
    }

    public void setFontStyle(String style)
    {
        // The style is applied to the combo and to its editor field.
        GuidoObjectHelper.setFontStyle(this,style);
        getGuidoField().setFontStyle(style);
    }

    public String getFontStyle()
    {
        return GuidoObjectHelper.getFontStyle(this);
    }

    public String getLayoutConstraint()
    {
        return layoutConstraint!=null?layoutConstraint.toString():null;
    }

    public void setLayoutConstraint(Object constraint)
    {
        layoutConstraint = constraint;
    }

    public JToolTip createToolTip()
    {
        return GuidoObjectHelper.createToolTip(this);
    }

    public Point getToolTipLocation(MouseEvent me)
    {
        return GuidoObjectHelper.getToolTipLocation(this,me);
    }

    public String getToolTipText()
    {
        // Both variants return the same text; the mouse position is not used.
        return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
    }

    public String getToolTipText(MouseEvent me)
    {
        return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
    }

    public void setInputAllowed(boolean b)
    {
        // In a table the current row's cell changes instead of the whole widget.
        if (table == null) {
            GuidoObjectHelper.setInputAllowed(this,b);
        } else {
            setInputAllowed(table.getCurrentRow(),b);
        }
    }

    public boolean isInputAllowed()
    {
        if (table == null) {
            return GuidoObjectHelper.isInputAllowed(this);
        } else {
            return isInputAllowed(table.getCurrentRow());
        }
    }

    /**
     * The item listener that turns selection changes into dependency events is installed on the
     * first call only; each call adds the dependency listener of the given object when it is a
     * GuidoUIObject, and other objects add nothing.
     */
    public void setDependent(Object obj)
    {
        if (!dependentSet) {
            dependentSet = true;
            addItemListener(new ComboBoxItemListener());
        }

        if (obj instanceof GuidoUIObject) {
            addGuidoListener(
                ((GuidoUIObject)obj).
                    getGuidoEventHandler().
                       getGuidoDependencyListener());
        }
    }

    public void addGuidoListener(GuidoEventListener l)
    {
        // guidoObjectCleanup replaces guidoEventHandler with the return value of its cleanup, so
        // these methods do nothing when that value is null.
        if (guidoEventHandler != null) {
            guidoEventHandler.addGuidoListener(l);
        }
    }

    public void removeGuidoListener(GuidoEventListener l)
    {
        if (guidoEventHandler != null) {
            guidoEventHandler.removeGuidoListener(l);
        }
    }

    public void fireGuidoActionEvent(String type)
    {
        if (guidoEventHandler != null) {
            guidoEventHandler.fireGuidoActionEvent(type);
        }
    }

    public void fireGuidoDependencyEvent()
    {
        if (guidoEventHandler != null) {
            guidoEventHandler.fireGuidoDependencyEvent();
        }
    }

    public void fireGuidoValidationEvent()
    {
        if (guidoEventHandler != null) {
            guidoEventHandler.fireGuidoValidationEvent();
        }
    }

    public GuidoEventHandler getGuidoEventHandler()
    {
        return guidoEventHandler;
    }

    public Ancestry getAncestry()
    {
        // Created on first request and disposed by guidoObjectCleanup.
        if (ancestry == null) {
            ancestry = new GuidoAncestry(this);
        }
        return ancestry;
    }

    /**
     * The sizer doubles as the cleaned-up marker: the first call releases the sizer, helper state,
     * height-probe field, event handler, label, editor field, ancestry, validation link and
     * status-item registrations and leaves UI-active registration; any later call finds sizer null
     * and does nothing.
     */
    public void guidoObjectCleanup()
    {
        if (sizer != null) {

            // detach the sizer from this component
            sizer.component = null;
            sizer = null;

            GuidoObjectHelper.guidoObjectCleanup(this);

            if (guidoFieldForHeight != null) {
                guidoFieldForHeight.guidoObjectCleanup();
            }

            if (guidoEventHandler != null) {
                guidoEventHandler = guidoEventHandler.cleanup();
            }

            if (label != null) {
                label.guidoObjectCleanup();
                label = null;
            }

            getGuidoField().guidoObjectCleanup();

            if (ancestry != null) {
                (ancestry).dispose();
                ancestry = null;
            }

            layoutConstraint = null;

            if (validation != null) {
                validation.widget = null;
                validation = null;
            }

            if (currentValueStatusItem != null) {
                currentValueStatusItem.cleanup();
            }

            if (valueInStatusItem != null) {
                valueInStatusItem.cleanup();
            }

            if (valueInDisplayStatusItem != null) {
                valueInDisplayStatusItem.cleanup();
            }

            // Deregisters from UIActiveManager when the combo was still active.
            if (isUIActive) {
                setUIActive(false);
            }
        }
    }

    public void setLegacyAction(boolean flag)
    {
        legacyAction = flag;
    }

    public boolean getLegacyAction()
    {
        return legacyAction;
    }

    public void setLegacyDependency(boolean flag)
    {
        legacyDependency = flag;
    }

    public boolean getLegacyDependency()
    {
        return legacyDependency;
    }

    public void setLegacyValidation(boolean flag)
    {
        legacyValidation = flag;
    }

    public boolean getLegacyValidation()
    {
        return legacyValidation;
    }

    public void setLegacyFocusGainedAction(boolean flag)
    {
        legacyFocusGainedAction = flag;
    }

    public boolean getLegacyFocusGainedAction()
    {
        return legacyFocusGainedAction;
    }

    public void setLegacyFocusLostAction(boolean flag)
    {
        legacyFocusLostAction = flag;
    }

    public boolean getLegacyFocusLostAction()
    {
        return legacyFocusLostAction;
    }

    public boolean isTableColumn()
    {
        return table != null;
    }

    /**
     * On first use as a column the default is taken from the selected entry, or in non-exclusive
     * mode from the editor text mapped to an internal value; a default already set is kept. The
     * cell editor and renderer are created once and reused if the combo is attached again.
     */
    public void setAsTableColumn(GuidoTable table,int index)
    {
        if (defaultValue == null) {
            int selectedIndex = getSelectedIndex();
            if (selectedIndex >= 0) {
                defaultValue = ((GuidoComboBoxValue)
                    getModel().getElementAt(selectedIndex)).getInternalValue();
            } else if (!isExclusive()) {
                defaultValue = getInternalValue(getEditor().getItem().toString());
            }
        }
        this.table = table;
        if (tableeditor == null) {
            tableeditor = new GuidoComboBoxTableCellEditor();
        }
        if (tablerenderer == null) {
            tablerenderer = new GuidoComboBoxTableCellRenderer();
        }
    }

    public GuidoTable getColumnsTable()
    {
        return table;
    }

    public String getDefaultValue()
    {
        return defaultValue;
    }

    public void setDefaultValue(String value)
    {
        // Also applies the value now, so a standalone combo shows it at once.
        defaultValue = value;
        setCurrentValue(value);
    }

    public TableCellEditor getTableCellEditor()
    {
        return tableeditor;
    }

    public TableCellRenderer getTableCellRenderer()
    {
        return tablerenderer;
    }

    public void setCurrentValue(int index, String value)
    {
        // Row-based access is delegated to GuidoTableCellHelper, which works on the table this
        // combo is a column of.
        GuidoTableCellHelper.setCurrentValue(this, index, value);
    }

    public void setCurrentValueRelative(int offset, String value)
    {
        GuidoTableCellHelper.setCurrentValueRelative(this, offset, value);
    }

    public String getCurrentValue(int index)
    {
        return GuidoTableCellHelper.getCurrentValue(this,index);
    }

    public String getCurrentValueRelative(int offset)
    {
        return GuidoTableCellHelper.getCurrentValueRelative(this,offset);
    }

    public boolean isInputAllowed(int index)
    {
        return GuidoTableCellHelper.isInputAllowed(this,index);
    }

    public boolean isInputAllowedRelative(int offset)
    {
        return GuidoTableCellHelper.isInputAllowedRelative(this,offset);
    }

    public void setInputAllowed(int index, boolean isEnabled)
    {
        GuidoTableCellHelper.setInputAllowed(this,index,isEnabled);
    }

    public void setInputAllowedRelative(int offset, boolean isEnabled)
    {
        GuidoTableCellHelper.setInputAllowedRelative(this,offset,isEnabled);
    }

   public void processKeyEvent(KeyEvent event) {
      // inside a table, the table handles the key events
      if (table != null) {
          // Outside a table the combo's own handling in reallyProcessKeyEvent runs; key events
          // typed into the GuidoField editor also arrive here through its processKeyEvent.
          table.processKeyEvent(event);
      } else {
          reallyProcessKeyEvent(event);
      }
    }

    public void reallyProcessKeyEvent(KeyEvent event) {
        // The editor text is recorded before handling so that, after the key, an exclusive combo
        // can tell whether the text changed and move the selection to the first match.
        String oldEditorValue = getEditor().getItem().toString();



        switch (event.getKeyCode()) {
            case KeyEvent.VK_TAB: {
                if (isPopupVisible()) {
                    // Tab closes the popup but is not consumed, so focus traversal still happens
                    // further down.
                    setPopupVisible(false);
                }
                break;
            }
            case KeyEvent.VK_ENTER: {
                if (isPopupVisible()) {
                    setPopupVisible(false);
                    // Enter is consumed only when it closed the popup; otherwise it goes on to the
                    // form and field.
                    event.consume();
                }
                break;
            }
            case KeyEvent.VK_ESCAPE: {
                if (isPopupVisible()) {
                    // A pressed Escape is consumed but leaves the popup open; the release or typed
                    // event restores the value captured when the popup opened and closes it. Each
                    // Escape while open marks the popup as cancelled, so closing restores oldValue
                    // instead of committing.
                    if (event.getID() == KeyEvent.KEY_RELEASED || event.getID() == KeyEvent.KEY_TYPED) {
                        if (oldValue != null) {
                            setSelectedItem(oldValue);
                        }
                        setPopupVisible(false);
                    }
                    event.consume();
                    popupWasCancelled = true;
                }
                break;
            }
            case KeyEvent.VK_UP: {
                event.consume();
                // Only the press moves the selection; released and typed events are just consumed.
                // Closed: opening selects the last entry, index 4 of 5 entries. Open: the
                // selection moves up one and stops at 0.
                if (event.getID() == KeyEvent.KEY_PRESSED) {
                    if (!isPopupVisible()) {
                        setPopupVisible(true);
                        if (getItemCount() > 0) {
                            setSelectedIndex(getItemCount()-1);
                        }
                    } else {
                        if (getSelectedIndex() > 0 ) setSelectedIndex(getSelectedIndex()-1);
                    }
                }
                break;
            }
            case KeyEvent.VK_DOWN: {
                event.consume();
                // Closed: opening selects the first entry only when nothing is selected. Open: the
                // selection moves down one and stops at the last index.
                if (event.getID() == KeyEvent.KEY_PRESSED) {
                    if (!isPopupVisible()) {
                        setPopupVisible(true);
                        if (getSelectedIndex() < 0 && getItemCount() > 0) {
                            setSelectedIndex(0);
                        }
                    } else {
                        if (getSelectedIndex() < getItemCount()-1) setSelectedIndex(getSelectedIndex()+1);
                    }
                }
                break;
            }
            case KeyEvent.VK_F4: {
                // F4 is not processed here
                return;
        }

        }
        // The assist key, or Space on a non-editable combo, toggles the popup on the press;
        // release and typed events are consumed too so nothing else sees them. useAssistKey false
        // turns this off.
        if (!event.isConsumed() && isAssistAllowed &&
            ((event.getKeyCode() == KeyEvent.VK_SPACE && !isEditable())
            || Guido.isAssistKey(event.getKeyCode())))
        {
            if (event.getID() == KeyEvent.KEY_PRESSED) {
                setPopupVisible(!isPopupVisible());
            }
            event.consume();
        }
        if (!event.isConsumed()) {
            if (!isEditable()) {
                Window w = SwingUtilities.windowForComponent(this);
                // On a non-editable combo inside a GuidoForm, letters, digits, maths symbols and
                // the listed punctuation open the popup and then carry on to the form and field.
                if (w instanceof GuidoForm &&
                    (Character.isLetterOrDigit(event.getKeyChar()) ||
                     Character.getType(event.getKeyChar()) == Character.MATH_SYMBOL ||
                     Character.getType(event.getKeyChar()) == Character.OTHER_PUNCTUATION ||
                     Character.getType(event.getKeyChar()) == Character.DASH_PUNCTUATION ||
                     Character.getType(event.getKeyChar()) == Character.CONNECTOR_PUNCTUATION) &&
                    !isPopupVisible()) {
                    setPopupVisible(true);
                    if (event.getKeyCode() == KeyEvent.VK_SPACE) {
                        event.consume();
                    }
                }
            }
            if (!event.isConsumed())
            {
                // Keys other than Tab are offered to the form's content pane first and reach the
                // GuidoField's handling only if still unconsumed; the field's
                // reallyProcessKeyEvent is called, so the event does not come back through the
                // combo.
                if (event.getKeyCode() != KeyEvent.VK_TAB)
                {
                    Window w = SwingUtilities.windowForComponent(this);
                    if (w instanceof GuidoForm) {
                        ((GuidoForm)w).getContentPane().dispatchEvent(event);
                    }
                    if (!event.isConsumed()) {
                        getGuidoField().reallyProcessKeyEvent(event);
                    }
                }
                else
                {
                    // Tab goes to Swing's standard processing.
                    super.processKeyEvent(event);
                }
            }
        }

        String newEditorValue = getEditor().getItem().toString();
        // Type-ahead: in exclusive mode a changed editor text selects the first entry beginning
        // with it, ignoring case. Example: entries Apple, Banana, Cherry with text "ba" select
        // index 1; no match leaves the selection as it is.
        if (isExclusive() && !oldEditorValue.equals(newEditorValue)) {
            int index = searcher.findSelection(newEditorValue);
            if (getSelectedIndex() != index && index != -1) {
                setSelectedIndex(index);
            }
        }

    }

    public void setIgnoreSetItem(boolean flag) {
        ignoreSetItem = flag;
    }

    public boolean ignoreSetItem() {
        return ignoreSetItem;
    }

    public String getSharedListName() {
        return sharingComboBoxName;
    }

    public void setSharedListName(String name) {
        sharingComboBoxName = name;
        getSharedList = true;
    }

    /**
     * Runs only when a shared-list fetch is due. It finds the named component, using the inner
     * field of a GuidoComboBrowser, records that combo's popup size, wraps its GuidoListModel in a
     * new SharedModel with a selection of its own, and reapplies either the pending default or the
     * value held before the swap. Registration for change notices happens once per combo. The flag
     * is cleared in every case, so a missing component is reported once until the list is named
     * again or marked modified.
     */
    public void checkForSharedList() {
        if (getSharedList && sharingComboBoxName != null) {
            Object sharingComboBox = Guido.findComponentNamed(this, sharingComboBoxName);
            if (sharingComboBox != null) {
                if (sharingComboBox instanceof GuidoComboBrowser) {
                    sharingComboBox = ((GuidoComboBrowser)sharingComboBox).getBrowserField();
                }
                JComboBox box = (JComboBox)sharingComboBox;
                sharingComboBoxPopupSize = ((JPopupMenu)box.getUI().getAccessibleChild(box, 0)).getPreferredSize();
                // Read before the model swap because the new SharedModel starts with no selection.
                String currVal = getCurrentValue();
                GuidoListModel sourceModel = ((GuidoComboBox)sharingComboBox).getGuidoListModel();

                setModel(new SharedModel(sourceModel));
                if (pendingDefault != null) {
                    setCurrentValue(pendingDefault);
                    if (pendingDefault.equals(getCurrentValue())) {
                        pendingDefault = null;
                    }
                } else {
                    setCurrentValue(currVal);
                }
                if (!registeredAsShared) {
                    ((GuidoComboBox)sharingComboBox).registerSharedComboBox(this);
                    registeredAsShared = true;
                }
            } else {
                Messager.message("Couldnt find " + sharingComboBoxName);
            }
        }
        getSharedList = false;
    }

    /**
     * notifySharingComboBoxes calls this; the fetch itself waits until this combo next gains focus
     * or opens its popup.
     */
    public void sharedListModified() {
        getSharedList = true;
    }

    public void registerSharedComboBox(GuidoComboBox sharingCombo) {
        sharingComboNotificationList.add(sharingCombo);
    }

    public void notifySharingComboBoxes() {
        // Each registered combo is only flagged; none fetches the list until its own focus or
        // popup event.
        for (GuidoComboBox cb : sharingComboNotificationList) {
            cb.sharedListModified();
        }
    }

    public String getInternalItemAt(int index) {
        GuidoComboBoxValue item = (GuidoComboBoxValue)getItemAt(index);
        if (item != null) {
            return item.getInternalValue();
        } else {
            return null;
        }
    }

    /**
     * Case-insensitive search on shown text: an exact match wins and ends the loop, otherwise the
     * first prefix match is kept. Example: entries "Bar", "Barn", "Ba" searched with "BA" give 2,
     * with "barn" give 1; null or empty text gives -1.
     */
    public int findIndexOf(Object value)
    {
        int result = -1;

        if (value != null) {
            String text = value.toString();
            if (text.length() > 0) {
                text = text.toLowerCase();
                for (int i=0;i<getItemCount();i++) {
                    if (getItemAt(i).toString().toLowerCase().equals(text)) {
                        result = i;
                        break;
                    } else if (result == -1 &&
                               getItemAt(i).toString().toLowerCase().startsWith(text)) {
                        result = i;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Installed by setDependent; every selection change fires a Guido dependency event.
     */
    private class ComboBoxItemListener implements ItemListener {

        public void itemStateChanged(ItemEvent e) {
            fireGuidoDependencyEvent();
        }

    }

    /** ----------------------------------------------------------------------
      * Combo box editor backed by a GuidoField. */

    private class GuidoComboBoxEditor implements ComboBoxEditor,FocusListener  {

        /**
         * A GuidoField subclass that hands its key events to the combo and closes the popup before
         * focus moves on.
         */
        protected GuidoField editor;

        /** Constructs <code>GuidoComboBoxEditor</code> */
        public GuidoComboBoxEditor() {

            editor = new GuidoField() {

                public void removeNotify() {

                    // suspend the focus manager while the field is removed
                    ClientManager.getSharedInstance().disableFocusManager();

                    // The focus manager on ClientManager's shared instance is switched off for the
                    // removal and back on afterwards.
                    super.removeNotify();

                    ClientManager.getSharedInstance().enableFocusManager();


                }

                protected void processFocusEvent(FocusEvent e)
                {
                    // Focus moving between the combo and this field is not delivered to the
                    // field's focus handling, so the pair acts as one focus target.
                    if (e.getOppositeComponent() != GuidoComboBox.this) {
                        super.processFocusEvent(e);
                    }
                }

                public void processKeyEvent(KeyEvent event) {
                    // Key events typed into the field are routed through the combo, which passes
                    // them to a table when it is a column.
                    GuidoComboBox.this.processKeyEvent(event);
                }

                public void transferFocus() {
                    // Moving focus forward or backward closes any open popup first.
                    if (GuidoComboBox.this.isPopupVisible()) {
                        GuidoComboBox.this.setPopupVisible(false);
                    }
                    super.transferFocus();
                }

                public void transferFocusBackward()
                {
                    if (GuidoComboBox.this.isPopupVisible()) {
                        GuidoComboBox.this.setPopupVisible(false);
                    }
                    super.transferFocusBackward();
                }

            };

            editor.addFocusListener(this);

            editor.setBorder(null);
        }

        /** Return the component that should be added to the tree hierarchy for
          * this editor
          */
        public Component getEditorComponent() {
            return editor;
        }

        /** Set the item that should be edited, unless set items are ignored
          */
        public void setItem(Object anObject) {
            // While ignoreSetItem is on, selection changes made with the popup open leave the
            // typed text alone; null clears the text.
            if (!GuidoComboBox.this.ignoreSetItem()) {
                if (anObject != null) {
                    editor.setCurrentValue(anObject.toString());
                } else {
                    editor.setCurrentValue("");
                }
            }
        }

        /** Return the edited item
          */
        public Object getItem() {

            // In exclusive mode the editor text is searched with the combo's searcher and the
            // matching entry object is returned; otherwise, or with no match, the raw text.
            // Example: text "app" with an entry Apple returns that entry.
            Object result = null;

            if (GuidoComboBox.this.isExclusive()) {
                int index = GuidoComboBox.this.searcher.findSelection(editor.getCurrentValue());
                if (index >= 0) {
                    result = GuidoComboBox.this.getItemAt(index);
                }
            }

            if (result == null) {
                result = editor.getCurrentValue();
            }

            return result;
        }

        /** Select all the text in the editor
          */
        public void selectAll() {
            editor.selectAll();
        }

        public void focusGained(FocusEvent e) {
            // Temporary focus changes keep the current text selection as it is.
            if(!e.isTemporary()) {
                editor.selectAll();
            }
        }

        public void focusLost(FocusEvent e) {}

        /** Adds an ActionListener. The action listener will receive an action
          * event if the user acts on the item being edited.
          */
        public void addActionListener(ActionListener l) {
           editor.addActionListener(l);
        }

        public void removeActionListener(ActionListener l) {
           editor.removeActionListener(l);
        }
    }

    /**
     * Table cell editor whose component is the combo itself; lastRow and lastColumn remember the
     * edited cell so the popup listener can start editing it again after the popup closes.
     */
    private class GuidoComboBoxTableCellEditor implements GuidoTableCellEditor {

        protected EventListenerList listenerList = new EventListenerList();
        protected transient ChangeEvent changeEvent = null;

        int lastColumn = -1;
        int lastRow = -1;

        public Component getTableCellEditorComponent(JTable table,
                Object value,
                boolean isSelected,
                int row,
                int column)
        {
            // A cell with no value starts from the shown text of the column default. The value is
            // looked up as an internal value to select its entry, and the field shows the value as
            // given.
            GuidoField field = getGuidoField();

            if (isEditable()) {
                // Editable combos show the caret inside the cell.
                field.getCaret().setVisible(true);
            }

            String displayValue = null;

            if (value != null) {
                displayValue = value.toString();
            }

            if (displayValue == null) {
                displayValue = getDisplayValue(getDefaultValue());
            }

            setSelectedItem(getModelValueFor(displayValue));
            field.setCurrentValue(displayValue);
            // Colours the field for this row the same way the table colours its cells.
            field.refreshColour(field, (GuidoTable)table, row);

            lastRow = row;
            lastColumn = column;

            return GuidoComboBox.this;
        }	// getTableCellEditorComponent

        public void setCellEditorValue(String value) {
            // The action listener is detached while the selection changes; the editor text is
            // written only for editable combos.
            removeActionListener(actionListener);
            setSelectedItem(value);
            addActionListener(actionListener);
            if (isEditable()) {
                getGuidoField().setCurrentValue(value);
            }
        }

        /**
         * Editable combos give the field text, others the selected entry's internal value; either
         * then goes through getInternalValue(String), so text equal to an entry's shown text
         * becomes its internal value, null becomes "", and anything else is returned unchanged.
         */
        public Object getCellEditorValue()
        {
            String value = null;

            if (isEditable()) {

                value = getGuidoField().getCurrentValue();

            } else {

                int index = getSelectedIndex();

                if (index >= 0) {
                    GuidoComboBoxValue cbv = (GuidoComboBoxValue)getItemAt(index);
                    value = cbv.getInternalValue();
                }

            }

            value = getInternalValue(value);

            return value;
        }

        public boolean isCellEditable(EventObject event)
        {
            // Every event may start editing.
            return true;
        }

        public boolean stopCellEditing() {

            Object[] listeners = listenerList.getListenerList();

            // Listeners are told last to first, the usual EventListenerList order, and share one
            // lazily created ChangeEvent.
            for (int i = listeners.length-2; i>=0; i-=2) {
                if (listeners[i] == CellEditorListener.class) {
                    if (changeEvent == null) {
                        changeEvent = new ChangeEvent(this);
                    }
                    ((CellEditorListener)listeners[i+1]).editingStopped(changeEvent);
                }
            }

            return true;
        }	// stopCellEditing

        public void cancelCellEditing() {

            Object[] listeners = listenerList.getListenerList();

            for (int i = listeners.length-2; i>=0; i-=2) {
                if (listeners[i] == CellEditorListener.class) {
                    if (changeEvent == null) {
                        changeEvent = new ChangeEvent(this);
                    }
                    ((CellEditorListener)listeners[i+1]).editingCanceled(changeEvent);
                }
            }
        }	// cancelCellEditing

        public boolean shouldSelectCell(EventObject event) {
            // Only a mouse press selects the cell, and it also moves focus into the combo.
            if ( (isCellEditable(event)) &&
               (event instanceof MouseEvent) &&
               (((MouseEvent)event).getID() == MouseEvent.MOUSE_PRESSED) ) {

                GuidoComboBox.this.requestFocusInWindow();

                return true;
            }

            return false;
        }	// shouldSelectCell

        /** Adds a CellEditorListener. */
        public void addCellEditorListener(CellEditorListener l) {
            listenerList.add(CellEditorListener.class, l);
        }

        public void removeCellEditorListener(CellEditorListener l) {
            listenerList.remove(CellEditorListener.class, l);
        }
    }	//GuidoComboBoxTableCellEditor

    /**
     * Table cell renderer that shows a cell value's shown text and colours the cell by its state.
     */
    private class GuidoComboBoxTableCellRenderer extends JLabel implements TableCellRenderer {

        /** Creates a Component to render the cell
          */
        public Component getTableCellRendererComponent(JTable guidotable,
                Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {

            // The table passes a view column; the enabled check needs the model column.
            column = guidotable.convertColumnIndexToModel(column);


            String text;
            if (value == null) {
                // Null cells show the column default's shown text; entries show their own; other
                // values are looked up as internal values.
                text = getDisplayValue(getDefaultValue());
            } else if (value instanceof GuidoComboBoxValue) {
                text = ((GuidoComboBoxValue)value).getDisplayValue();
            } else {
                text = getDisplayValue(value.toString());
            }

            setText(text);

            boolean coloured = false;

            // Enabled cells take the field's colour for the row or for the text; disabled cells
            // are painted light grey.
            if ( ((GuidoTable)guidotable).getGuidoTableModel().
                isCellEnabled(row,column)) {

                if ( getGuidoField().refreshColour(this,
                        (GuidoTable)guidotable,row) ||
                     getGuidoField().refreshColour(this, text)) {
                    coloured = true;
                    setOpaque(true);
                } else {
                    setOpaque(false);
                    setBackground(guidotable.getBackground());
                }

            } else {
                setOpaque(true);
                setBackground(Color.lightGray);
            }

            // In tables that allow row selection, uncoloured cells of selected rows get a fixed
            // highlight colour and the rest the table background.
            if (guidotable.getRowSelectionAllowed()) {
                if ( !coloured ) {
                    if ( guidotable.isRowSelected(row)) {
                        setOpaque(true);
                        setBackground(new Color(149,188,242));
                    } else {
                        setOpaque(false);
                        setBackground(guidotable.getBackground());
                    }
                }
            }

            return this;

        }	// getTableCellRendererComponent

    }	// GuidoComboBoxTableCellRenderer

    /** ----------------------------------------------------------------------
      * class used to handle status requests of another object to retrieve
      * the current value.
      */
    private class CurrentValueStatusItem implements StatusItem {


        /**
         * Status item whose key, when updated, sets the combo's current value; it registers itself
         * with ClientManager on construction and unregisters in cleanup.
         */
        private String key = null;

        public CurrentValueStatusItem(String key) {
            this.key = key;
            ClientManager.getSharedInstance().registerStatusItem(key, this);
        }

        public void updateStatus(final String key, final String value) {
            // Updates may arrive off the event thread, so the change is queued onto it.
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    setCurrentValue(value);
                }
            });
        }

        public void clearStatus(String key) {
            // Clearing sets the current value to null.
            updateStatus(key, null);
        }

        public String getKey()
        {
            return key;
        }

        public void cleanup() {
            ClientManager.getSharedInstance().unRegisterStatusItem(key, this);
        }

    }

    /** ----------------------------------------------------------------------
      * class used to handle status requests and replace the list of values;
      * the list is cleared when the status is cleared.
      */
    private class ValueInStatusItem implements StatusItem {


        /**
         * Status item whose value replaces the whole list; what selects whether each line is
         * written as an internal value or as alternate text, as in setMultipleItems.
         */
        private String key = null;
        private int what;

        public ValueInStatusItem(String key)
        {
            this(key, GuidoComboBoxValue.INTERNAL_VALUE_TRANSLATE);
        }

        public ValueInStatusItem(String key, int what) {
            this.key = key;
            this.what = what;
            ClientManager.getSharedInstance().registerStatusItem(key, this);
        }

        public void updateStatus(final String key, final String value) {
            if (value != null) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run()
                    {
                        // Read before the rebuild and set again after it, so the selection
                        // survives when its entry is still present.
                        String currentValue = getCurrentValue();

                        Vector<String> items = new Vector<String>();

                        int start = 0;

                        // Only newline-terminated pieces become items: "a\nb\n" gives a and b, and
                        // "a\n\nb\n" gives a, "", b.
                        for (int pos=0;pos<value.length();pos++) {

                            if (value.charAt(pos) == '\n') {
                                String item = value.substring(start,pos);
                                start = pos+1;
                                items.add(item);
                            }

                        }

                        // Rebuilds without firing the action listener.
                        setMultipleItems(items.toArray(new String[0]), what, false);
                        setCurrentValue(currentValue);
                    }
                });
            }
        }

        public void clearStatus(String key) {
            // Clearing the status empties the list on the event thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    removeAllItems();
                }
            });
        }

        public String getKey()
        {
            return key;
        }

        public void cleanup() {
            ClientManager.getSharedInstance().unRegisterStatusItem(key, this);
        }

    }

    /**
     * The editor is updated before the model, so the field already shows the new item when Swing's
     * selection events fire. Then, unless a legacy flag is set, "valueChanged" is fired on every
     * call, even when the item did not change.
     */
    public void setSelectedItem(Object o)
    {
        getEditor().setItem(o);
        super.setSelectedItem(o);

        if (!getLegacyAction() &&
            !getLegacyDependency() &&
            !getLegacyValidation() &&
            !getLegacyFocusGainedAction() &&
            !getLegacyFocusLostAction()) {
            fireGuidoActionEvent("valueChanged");
        }
    }

    /** Sends a focus-lost event when disabled, and selects all the text
        if this widget or its field has focus */
    public void setEnabled(boolean b) {
        // Disabling, or a call on an already disabled combo, first sends a synthetic event whose
        // id FOCUS_GAINED + 1 equals FocusEvent.FOCUS_LOST, so focus-lost handling runs before the
        // state changes; afterwards the text is selected again if the combo or its field has
        // focus.
        if ( (!b || !isEnabled()) ) {
            processFocusEvent(new FocusEvent(this,FocusEvent.FOCUS_GAINED+1));
        }
        super.setEnabled(b);
        if (hasFocus() || getGuidoField().hasFocus())
            getEditor().selectAll();
    }

    protected void processFocusEvent(FocusEvent e)
    {
        Object source = e.getSource();
        Object opposite = e.getOppositeComponent();

        // Focus moving from the combo to its own field, or from the field back to the combo, is
        // dropped; all other focus events reach Swing. Example: clicking into the editor of a
        // focused combo fires no focus-lost on the combo.
        if ( (source != this || opposite != getGuidoField()) &&
             (opposite != this || source != getGuidoField()) ) {
            super.processFocusEvent(e);
        }
    }

    private class MouseWheelComboBoxListener implements MouseWheelListener {

        public MouseWheelComboBoxListener() {
        }

        public void mouseWheelMoved(MouseWheelEvent mwe) {
            if (GuidoComboBox.this != null) {
               Component component =
                    KeyboardFocusManager.
                        getCurrentKeyboardFocusManager().getFocusOwner();
                if (component == GuidoComboBox.this) {
                    // The move is queued on the event thread and clamped to the list. Example:
                    // index 2 of 4 entries with rotation +3 gives 5, clamped to 3; rotation -5
                    // gives 0.
                    final int units = mwe.getWheelRotation();
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run()
                        {
                            int newIndex = getSelectedIndex() + units;
                            int maxIndex = getItemCount() - 1;
                            newIndex = newIndex > maxIndex ? maxIndex : newIndex;
                            newIndex = newIndex < 0 ? 0 : newIndex;
                            setSelectedIndex(newIndex);
                            repaint();
                        }
                    });
                }
            }
        }
    }

    /** Prepares the popup when it opens and restores the widget state
        when it closes */
    private class GuidoPopupMenuListner implements PopupMenuListener {

        /**
         * Remembers whether opening the popup made a non-editable combo editable, so closing can
         * undo that.
         */
        private boolean originallyExclusive = true;

        public void popupMenuWillBecomeVisible(PopupMenuEvent e)
        {
            // On opening, any due shared list is fetched, the current value is kept for Escape,
            // and a non-editable combo becomes editable for now with its text selected, so typed
            // text is visible.
            checkForSharedList();
            oldValue = getCurrentValue();
            popupWasCancelled = false;
            if (!isEditable()) {
                originallyExclusive = true;
                setEditable(true);
                getGuidoField().selectAll();
            } else {
                originallyExclusive = false;
            }

            // Until closing, the editor ignores setItem and the searcher starts afresh, with an
            // empty key for a combo that was not editable and the editor text otherwise.
            setIgnoreSetItem(true);
            searcher.newSearch(originallyExclusive);

            // Preselects the first entry matching the value held at opening.
            int index = searcher.findSelection(oldValue);
            if (getSelectedIndex() != index && index != -1) {
                setSelectedIndex(index);
            }

            JComboBox box = (JComboBox)e.getSource();
            Object comp = box.getUI().getAccessibleChild(box, 0);
            if (comp instanceof JPopupMenu) {
                JPopupMenu popup = (JPopupMenu)comp;

                //compute the maximum width of the items in the list
                popup.setPreferredSize(null);

                // Width starts at the combo's own width and grows to the widest item plus a scroll
                // bar width; the popup's height is kept.
                Dimension size = new Dimension();
                size.width = box.getBounds().width;
                size.height = popup.getPreferredSize().height;

                int maxWidth = size.width;

                FontMetrics metrics = getFontMetrics(getFont());
                int scrollBarWidth = ((Integer)UIManager.get("ScrollBar.width")).intValue();

                for (int i=0;i<getItemCount();i++) {
                    int newWidth =
                        SwingUtilities.
                            computeStringWidth(metrics,getItemAt(i).toString()) +
                        scrollBarWidth;
                    size.width = Math.max(size.width,newWidth);
                }

                //add scroll bar to scroll pane
                JScrollPane scrollPane = (JScrollPane)popup.getComponent(0);
                // A horizontal scroll bar shown only as needed lets entries wider than the popup
                // be scrolled.
                scrollPane.setHorizontalScrollBar(new JScrollBar(JScrollBar.HORIZONTAL));
                scrollPane.setHorizontalScrollBarPolicy(
                    JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                scrollPane.setMaximumSize(size);

                //limit the width of the scroll pane
                if (size.width > maxWidth) {
                    // Items wider than the combo widen the popup, capped at twice the combo width,
                    // or given half a scroll bar extra when under that cap; narrower items leave
                    // it at the combo width. Example: combo 100 wide, scroll bar 16, widest item
                    // 180 gives 196 and then 204; widest item 250 gives 266, capped at 200.
                    if (size.width > 2*maxWidth) {
                        //dont let the popup be more than 2x
                        //the width of the widget
                        size.width = 2*maxWidth;
                    } else {
                        size.width += scrollBarWidth/2;
                    }
                } else {
                    size.width = maxWidth;
                }

                 // A shared list's popup takes the height of the sharing combo's popup.
                 if (sharingComboBoxPopupSize != null) {
                     size.height = sharingComboBoxPopupSize.height;
                 }
                scrollPane.setPreferredSize(size);

                //now set the popup as big as the scroll pane
                size.width = Math.max(size.width,box.getBounds().width);

                // The popup is never narrower than the combo.
                popup.setPreferredSize(size);

            }

            requestFocusInWindow();
        }

        public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
        {
            // The edited cell is read first; both are -1 when the combo has never been a table
            // column.
            final int column = tableeditor != null?tableeditor.lastColumn:-1;
            final int row = tableeditor != null?tableeditor.lastRow:-1;

            requestFocusInWindow();
            superRequestFocus();

            // A combo made editable for the popup becomes non-editable again.
            if (originallyExclusive) {
                setEditable(false);
                originallyExclusive = false;
            }
            setIgnoreSetItem(false);

            // Cancelled by Escape, the value from before opening is restored. Otherwise the
            // highlighted entry is committed, its text selected when non-editable, and a
            // dependency event fired even when nothing was highlighted.
            if (popupWasCancelled) {
                setCurrentValue(oldValue.toString());
            } else {
                if (getSelectedIndex() >= 0) {
                    setSelectedItem(getItemAt(getSelectedIndex()));
                    if (!isEditable()) {
                        getEditor().selectAll();
                    }
                }
                fireGuidoDependencyEvent();
            }

            oldValue = null;

            // As a column, focus returns to the table and editing of the same cell restarts on the
            // event thread after closing has finished.
            if (tableeditor != null && table != null) {
                table.requestFocusInWindow();
                SwingUtilities.invokeLater(new Runnable(){
                    public void run()
                    {
                        table.editCellAt(row,column);
                    }
                });
            } else {
                requestFocusInWindow();
            }
        }

        public void popupMenuCanceled(PopupMenuEvent e)
        {
        }

    }

    /**
     * Prefix search over entries' shown text, ignoring case. key holds the running type-ahead text
     * used by findSelection(char); findSelection(String) swaps in its own key and restores the old
     * one, so direct searches leave type-ahead undisturbed. The sorted flag picks binary search
     * over a linear scan.
     */
    private class ComboBoxListSearcher {

        private String key;
        private boolean exclusive;

        /**
         * Exclusive searches start with an empty key that typed characters extend; otherwise the
         * key is the editor text.
         */
        public void newSearch(boolean excl) {
            exclusive = excl;
            if (exclusive) {
                key = "";
            } else {
                key = getEditor().getItem().toString();
            }
        }

        public int findSelection() {
            if (isSortedList()) {
                return findSelectionBinary();
            } else {
                return findSelectionLinear();
            }
        }

        public int findSelection(String value) {
            String oldKey = key;
            key = value;
            int result = -1;
            if (isSortedList()) {
                result = findSelectionBinary();
            } else {
                result = findSelectionLinear();
            }
            key = oldKey;
            return result;
        }

        /**
         * In exclusive mode typed characters extend the key and Backspace drops the last one,
         * while other control characters leave it alone; otherwise the key is re-read from the
         * editor. Example: typing b then a searches "b" then "ba".
         */
        public int findSelection(char c) {
            if (exclusive) {
                Messager.
                    debug("GuidoComboBox - find selection exclusive");
                if (Character.isISOControl(c)) {
                    if (c == KeyEvent.VK_BACK_SPACE) {
                        key = key.substring(0,key.length()-1);
                    }
                } else {
                    key += c;
                }
            } else {
                key = getEditor().getItem().toString();
            }
            return findSelection();
        }

        /**
         * Returns the first entry whose shown text begins with key, ignoring case, or -1; an empty
         * key matches the first entry, and entries shorter than the key are skipped.
         */
        private int findSelectionLinear() {

            int start = 0;
            int end = getModel().getSize();
            int iSelected = -1;
            int curSelected = -1;
            int iPatternLen = 0;
            String sItem = null;

            if (key != null) {
                iPatternLen = key.length();
            }

            // return the first item starting with the key
            for (int pos=start; pos<end;pos++) {

                sItem = getModel().getElementAt(pos).toString();

                if( sItem.length() >= iPatternLen ) {
                    if( sItem.substring( 0,iPatternLen)
                                .equalsIgnoreCase( key)) {
                        iSelected = pos;
                        curSelected = iSelected;
                        break;
                    }
                } else {
                    iSelected = curSelected;
                }

            }

            return curSelected;

        }

        /**
         * Needs the shown texts sorted case-insensitively. One binary search finds some prefix
         * match, further searches of the part before it move to earlier matches, and a backward
         * walk stops at the first entry that does not match. Example: Ant, Bat, Bee, Bug, Cat with
         * key "b": the first search hits Bee at 2, searching 0 to 1 hits Bat at 1, searching 0 to
         * 0 finds nothing, and the walk stops at Ant, giving 1.
         */
        private int findSelectionBinary() {

            int nextMatch = -1;
            int first = 0;
            int last = getModel().getSize()-1;
            int curSelected = -1;
            int iPatternLen = 0;

            if (key == null) {
                return curSelected;
            }

            iPatternLen = key.length();

            curSelected = findSelectionBinarySearch(first,last);

            //look for earlier matches in the part of the list before the match
            nextMatch = findSelectionBinarySearch(first,curSelected-1);

            while (nextMatch >= 0) {
                if (nextMatch == curSelected) {
                    break;
                } else {
                    curSelected = nextMatch;
                    nextMatch = findSelectionBinarySearch(first,curSelected-1);
                }
            }

            for (int pos=curSelected;pos>=first;pos--) {

                String sItem = getModel().getElementAt(pos).toString();

                boolean cmp;
                if (sItem.length() > iPatternLen) {
                    cmp=sItem.substring(0,iPatternLen).equalsIgnoreCase(key);
                } else {
                    cmp=sItem.equalsIgnoreCase(key);
                }

                if (cmp) {
                    curSelected = pos;
                } else {
                    break;
                }
            }

            return curSelected;

        }

        /**
         * Compares key with the item's prefix of the same length, or with the whole item when the
         * item is not longer. Example: key "bee" against item "be" compares greater, so the search
         * moves right. Returns -1 for an empty range or no match.
         */
        private int findSelectionBinarySearch(int initialFirst, int initialLast)
        {
            int curSelected = -1;
            int iPatternLen = 0;
            int first = initialFirst;
            int last = initialLast;

            if (key == null) {
                return curSelected;
            }

            iPatternLen = key.length();

            while (last>=first) {

                int mid = (first + last) / 2;

                String sItem = getModel().getElementAt(mid).toString();

                int cmp;
                if (sItem.length() > iPatternLen) {
                    cmp = key.compareToIgnoreCase(sItem.substring(0,iPatternLen));
                } else {
                    cmp = key.compareToIgnoreCase(sItem);
                }

                if (cmp < 0) {

                    last = mid - 1;

                } else if (cmp > 0) {

                    first = mid + 1;

                } else {

                    curSelected = mid;

                    break;

                }

            }

            return curSelected;
        }

    }


	/** Creates the server buffer used by the form defaults functions */
    private DataBuffer createDefaultsManagerBuffer() {

		// Fills the keys the form-defaults server functions read: function and form keys from the
		// enclosing form, the field name, and the table name and current row for a column or an
		// empty table name otherwise. A null buffer from the factory is returned as null, and
		// callers then skip the server call.
		DataBuffer buffer = ClientManager.getDataBufferFactory().create();
		if (buffer != null) {
		    GuidoForm thisForm = Guido.getForm(this);
		    buffer.setStringValue("function_name", thisForm.getDefaultsFunctionKey());
		    buffer.setStringValue("form_name", thisForm.getDefaultsFormKey());

		    buffer.setStringValue("field_name", getName());
			if (table != null) {
	    			buffer.setStringValue("table", table.getName());
	    			buffer.setIntegerValue("table_row", table.getCurrentRow());
			} else {
	    			buffer.setStringValue("table", "");
			}
		}
		return buffer;
	}


    public void readConfig(BufferedReader in)
            throws IOException {

    }	// readConfig


    /** Called when this object is saved out to a form config file */
    public void writeConfig(PrintWriter out, int indent)
            throws IOException {

		// Writes the label, any status-item keys, the exclusive flag and, for a non-empty list,
		// the quoted internal values. Alternates are written only when some entry has one: if
		// every entry's alternate is an MLT key the raw keys go out as -alternative_mlt_keys,
		// otherwise -alternative_values with getAlternateValue for each entry, which encodes keys
		// and falls back to internal values.
		Guido.debug(this,"writeConfig: "+this);
		GuidoConfigTools.printlnDQ(out, indent, "-label",
                getLabelText());
		if (currentValueStatusItem != null) {
			GuidoConfigTools.printlnDQ(out, indent, "-status_item",
			currentValueStatusItem.getKey());
		}
		if (valueInStatusItem != null) {
			GuidoConfigTools.printlnDQ(out, indent, "-value_in_status_item",
			valueInStatusItem.getKey());
		}
		if (valueInDisplayStatusItem != null) {
			GuidoConfigTools.printlnDQ(out, indent, "-value_in_display_status_item",
			valueInDisplayStatusItem.getKey());
		}

        GuidoConfigTools.println(out, indent, "-exclusive", isExclusive());

        if (getModel().getSize() > 0) {
            //the value_in command needs to be quoted as it might contain spaces
            StringBuffer values_str = new StringBuffer();

            boolean alternate_values = false;
            // Any entry with no alternate, or with plain alternate text, turns this off. Example:
            // entries with keys K1 and K2 keep it on; adding an entry with text "Bee" turns it
            // off.
            boolean all_mlt_keys = true;

            for (int i = 0; i < getModel().getSize(); i++) {
                GuidoComboBoxValue cbv = (GuidoComboBoxValue)getModel().getElementAt(i);
                // Each value is wrapped in double quotes and followed by a space, so values
                // containing spaces stay one word.
                values_str.append("\""+cbv.getInternalValue()+"\" ");
                if (cbv.getRawAlternateValue() != null) {

                    if (!cbv.isAlternateMLTKey()) {
                        all_mlt_keys = false;
                    }

                    alternate_values = true;
                } else {
                    all_mlt_keys = false;
                }
            }

            GuidoConfigTools.println(out, indent, "-value_in",
                values_str.toString());

            if (alternate_values) {

                values_str.setLength(0);

                for (int i = 0; i < getModel().getSize(); i++) {
                    GuidoComboBoxValue cbv = (GuidoComboBoxValue)getModel().getElementAt(i);
                    String alternate_value;

                    if (all_mlt_keys) {
                        alternate_value = cbv.getRawAlternateValue();
                    } else {
                        alternate_value = cbv.getAlternateValue();
                    }

                    values_str.append("\""+alternate_value+"\" ");
                }

                String command;

                if (all_mlt_keys) {
                    command = "-alternative_mlt_keys";
                } else {
                    command = "-alternative_values";
                }

                GuidoConfigTools.println(out, indent, command,
                    values_str.toString());
            }
        }

        return;
    }


    public GuidoCommandList getCommands()
    {
        return commandList;
    }

    public void setNullAllowed(boolean isNullAllowed)
    {
        setNullAllowed(isNullAllowed, true);
    }

    /**
     * Action events are suspended while the empty entry is added or removed and resumed at the
     * end. Allowing null puts an empty entry at index 0 if none exists; disallowing removes it
     * and, when adjustNullValue is set and the current value was empty, selects the first
     * remaining entry.
     */
    public void setNullAllowed(boolean isNullAllowed, boolean adjustNullValue)
    {
        guidoEventHandler.suspendGuidoActionEvents();

        // The validation holds the null-allowed state that isNullAllowed reports; the list entry
        // follows it.
        if (isNullAllowed != getValidation().isNullAllowed()) {
            getValidation().setNullAllowed(isNullAllowed);
        }

        int index = getGuidoListModel().getIndexOf("");

        if (index == -1 && isNullAllowed) {

            // Built with the translating kind, but getAlternateValue never encodes an empty
            // internal value, so this entry is shown as a single space.
            getGuidoListModel().insertElementAt(new GuidoComboBoxValue(getGuidoListModel(),""),0);

        } else if (index != -1 && !isNullAllowed) {

            getGuidoListModel().removeElementAt(index);

            if (adjustNullValue && getCurrentValue().equals("") && getItemCount() > 0) {
                setSelectedIndex(0);
            }
        }

        guidoEventHandler.resumeGuidoActionEvents();
    }

    public boolean isNullAllowed()
    {
        return getValidation().isNullAllowed();
    }

    public boolean isFocusable()
    {
        // A disabled combo can never take focus.
        return super.isFocusable() && isEnabled();
    }

    private boolean isUIActive = false;

    /**
     * Registers with UIActiveManager on true and deregisters on false; guidoObjectCleanup
     * deregisters if the combo is still active.
     */
    public void setUIActive(boolean b)
    {
        isUIActive = b;

        if (b) {
            UIActiveManager.registerComponent(this);
        } else {
            UIActiveManager.deregisterComponent(this);
        }
    }

    public boolean getUIActive() {
        return isUIActive;
    }

    /**
     * Returns false for names not in comboMap so cmdProc tries its next dispatcher. Fixed-arity
     * methods take argv of length 2 for no argument or 3 for one and throw
     * GuidoInvalidSignatureException otherwise; the value-list methods take every argument from
     * index 2 on. Example: "combo setValues a b c" has argv length 5 and sets items a, b, c.
     */
    boolean processComboBoxMethods(Interp interp, TclObject[] argv) throws TclException {

        boolean processed = true;

        argv[0].toString();
        String cmd = argv[1].toString();

        Integer index = comboMap.get(cmd);

        if (index == null)
            return false;
        else {

            String [] items = null;

            switch(index) {

                case SET_MAXIMUM_LENGTH:
                    if (argv.length == 3) {
                        setMaximumLength(argv[2].toString());
                    } else {
                        throw new GuidoInvalidSignatureException(interp,
                            "setMaximumLength",
                            getType_2(),
                            getName(),
                            Guido.getMethodSignature("setMaximumLength"));
                    }
                    break;
                case GET_MAXIMUM_LENGTH:
                    if (argv.length == 2) {
                        interp.setResult(TclInteger.newInstance(getMaximumLength()));
                    } else {
                        throw new GuidoInvalidSignatureException(interp,
                            "getMaximumLength",
                            getType_2(),
                            getName(),
                            Guido.getMethodSignature("getMaximumLength"));
                    }
                    break;
                case SET_TRANSLATE:
                    if (argv.length == 3) {
                        setTranslate(argv[2].toString());
                    } else {
                        throw new GuidoInvalidSignatureException(interp,
                            "setTranslate",
                            getType_2(),
                            getName(),
                            Guido.getMethodSignature("setTranslate"));
                    }
                    break;
                case GET_TRANSLATE:
                    if (argv.length == 2) {
                        interp.setResult(TclString.newInstance(getTranslate()));
                    } else {
                        throw new GuidoInvalidSignatureException(interp,
                            "getTranslate",
                            getType_2(),
                            getName(),
                            Guido.getMethodSignature("getTranslate"));
                    }
                    break;
                case SET_FILE_ACCESS:
                    if (argv.length == 3) {
                        setFileAccess(argv[2].toString());
                    } else {
                        throw new GuidoInvalidSignatureException(interp,
                            "setFileAccess",
                            getType_2(),
                            getName(),
                            Guido.getMethodSignature("setFileAccess"));
                    }
                    break;
                case GET_FILE_ACCESS:
                    if (argv.length == 2) {
                        interp.setResult(TclString.newInstance(getFileAccess()));
                    } else {
                        throw new GuidoInvalidSignatureException(interp,
                            "getFileAccess",
                            getType_2(),
                            getName(),
                            Guido.getMethodSignature("getFileAccess"));
                    }
                    break;
                case SET_EXCLUSIVE:
                    if (argv.length == 3) {
                        setExclusive(Guido.stringToBoolean(interp,
                                                           argv[2].toString()));
                    } else {
                        throw new GuidoInvalidSignatureException(interp,
                            "setExclusive",
                            getType_2(),
                            getName(),
                            Guido.getMethodSignature("setExclusive"));
                    }
                    break;
                case IS_EXCLUSIVE:
                    if (argv.length == 2) {
                        interp.setResult(TclBoolean.newInstance(isExclusive()));
                    } else {
                        throw new GuidoInvalidSignatureException(interp,
                            "isExclusive",
                            getType_2(),
                            getName(),
                            Guido.getMethodSignature("isExclusive"));
                    }
                    break;
                case ADD_ITEM:
                    if (argv.length == 3) {
                        addItem(argv[2].toString());
                    } else {
                        throw new GuidoInvalidSignatureException(interp,
                            "addItem",
                            getType_2(),
                            getName(),
                            Guido.getMethodSignature("addItem"));
                    }
                    break;
                case GET_ITEM_AT:
                    if (argv.length == 3) {
                        // The index is parsed as a Tcl integer, and the entry's internal value
                        // becomes the result.
                        int pos = TclInteger.get(interp, argv[2]);
                        GuidoComboBoxValue cbv = (GuidoComboBoxValue)getItemAt(pos);
                        interp.setResult(TclString.newInstance(cbv.getInternalValue()));
                    } else {
                        throw new GuidoInvalidSignatureException(interp,
                            "getItemAt",
                            getType_2(),
                            getName(),
                            Guido.getMethodSignature("getItemAt"));
                    }
                    break;
                case REMOVE_ITEM:
                    if (argv.length == 3) {
                        removeItem(argv[2].toString());
                    } else {
                        throw new GuidoInvalidSignatureException(interp,
                            "removeItem",
                            getType_2(),
                            getName(),
                            Guido.getMethodSignature("removeItem"));
                    }
                    break;
                case REMOVE_ITEM_AT:
                    if (argv.length == 3) {
                        removeItemAt(TclInteger.get(interp, argv[2]));
                    } else {
                        throw new GuidoInvalidSignatureException(interp,
                            "removeItemAt",
                            getType_2(),
                            getName(),
                            Guido.getMethodSignature("removeItemAt"));
                    }
                    break;
                case REMOVE_ALL_ITEMS:
                    if (argv.length == 2) {
                        removeAllItems();
                    } else {
                        throw new GuidoInvalidSignatureException(interp,
                            "removeAllItems",
                            getType_2(),
                            getName(),
                            Guido.getMethodSignature("removeAllItems"));
                    }
                    break;
                case SET_ALTERNATIVE_VALUES:
                    // Takes any number of arguments; none empties the list apart from the empty
                    // entry when null is allowed.
                    items = new String[argv.length-2];
                    for (int i=0;i<argv.length-2;i++) {
                        items[i] = argv[i+2].toString();
                    }
                    setAlternativeValues(items);
                    break;
                case SET_VALUES:
                    {
                    // The current value is read before the list is replaced and set again
                    // afterwards.
                    String oldVal = getCurrentValue();
                    items = new String[argv.length-2];
                    for (int i=0;i<argv.length-2;i++) {
                        items[i] = argv[i+2].toString();
                    }
                    setValues(items);
                    setCurrentValue(oldVal);
                    break;
                    }
                case SET_MAXIMUM_ROW_COUNT:
                    if (argv.length == 3) {
                        setMaximumRowCount(TclInteger.get(interp, argv[2]));
                    } else {
                        throw new GuidoInvalidSignatureException(interp,
                            "setMaximumRowCount",
                            getType_2(),
                            getName(),
                            Guido.getMethodSignature("setMaximumRowCount"));
                    }
                    break;
                case GET_MAXIMUM_ROW_COUNT:
                    if (argv.length == 2) {
                        interp.setResult(TclInteger.newInstance(getMaximumRowCount()));
                    } else {
                        throw new GuidoInvalidSignatureException(interp,
                            "getMaximumRowCount",
                            getType_2(),
                            getName(),
                            Guido.getMethodSignature("getMaximumRowCount"));
                    }
                    break;
                case SET_STATUS_ITEM:
                    if (argv.length == 3) {
                        // The new status item registers its key with ClientManager at once.
                        currentValueStatusItem =
                            new CurrentValueStatusItem(argv[2].toString());
                    } else {
                        throw new GuidoInvalidSignatureException(interp,
                            "setStatusItem",
                            getType_2(),
                            getName(),
                            Guido.getMethodSignature("setStatusItem"));
                        }
                    break;
                case SET_VALUE_IN_STATUS_ITEM:
                    if (argv.length == 3) {
                        valueInStatusItem =
                            new ValueInStatusItem(argv[2].toString());
                    } else {
                        throw new GuidoInvalidSignatureException(interp,
                            "setValueInStatusItem",
                            getType_2(),
                            getName(),
                            Guido.getMethodSignature("setValueInStatusItem"));
                    }
                    break;
                case SET_VALUE_IN_DISPLAY_STATUS_ITEM:
                    if (argv.length == 3) {
                        // The display variant writes each line as alternate text instead of as an
                        // internal value.
                        valueInDisplayStatusItem =
                            new ValueInStatusItem(argv[2].toString(),
                                                  GuidoComboBoxValue.ALTERNATE_VALUE);
                    } else {
                        throw new GuidoInvalidSignatureException(interp,
                            "setValueInDisplayStatusItem",
                            getType_2(),
                            getName(),
                            Guido.getMethodSignature("setValueInDisplayStatusItem"));
                    }
                    break;
                case SET_NULL_ALLOWED:
                    if (argv.length == 3) {
                        boolean isNullAllowed =
                            Guido.stringToBoolean(interp, argv[2].toString());
                        setNullAllowed(isNullAllowed);
                    } else {
                        throw new GuidoInvalidSignatureException(interp,
                            "setNullAllowed",
                            getType_2(),
                            getName(),
                            Guido.getMethodSignature("setNullAllowed"));
                    }
                    break;
                case USE_ASSIST_KEY:
                    if (argv.length == 3) {
                        // Controls whether the assist key and Space toggle the popup in
                        // reallyProcessKeyEvent.
                        isAssistAllowed = Guido.stringToBoolean(interp, argv[2].toString());
                    } else {
                        throw new GuidoInvalidSignatureException(interp,
                            "useAssistKey",
                            getType_2(),
                            getName(),
                            Guido.getMethodSignature("useAssistKey"));
                    }
                    break;
                case SET_UI_ACTIVE:
                    if (argv.length == 3) {
                        setUIActive(Guido.stringToBoolean(interp,argv[2].toString()));
                    } else if (argv.length == 2) {
                        // Without an argument the combo becomes UI-active.
                        setUIActive(true);
                    } else {
                        throw new GuidoInvalidSignatureException(interp,
                            "setUIActive",
                            getType_2(),
                            getName(),
                            Guido.getMethodSignature("setUIActive"));
                    }
                    break;
                case GET_ITEM_COUNT:
                    if (argv.length == 2) {
                        interp.setResult(TclInteger.newInstance(getItemCount()));
                    } else {
                        throw new GuidoInvalidSignatureException(interp,
                            "getItemCount",
                            getType_2(),
                            getName(),
                            Guido.getMethodSignature("getMaximumRowCount"));
                    }
                    break;
                case SET_SHARED_LIST:
                    if (argv.length == 3) {
                        setSharedListName(argv[2].toString());
                    } else {
                        throw new GuidoInvalidSignatureException(interp,
                            "setSharedList",
                            getType_2(),
                            getName(),
                            Guido.getMethodSignature("setSharedList"));
                    }
                    break;
                case SET_SORTED_LIST:
                    if (argv.length == 3) {
                        setSortedList(Guido.stringToBoolean(interp, argv[2].toString()));
                    } else {
                        throw new GuidoInvalidSignatureException(interp,
                            "setSortedList",
                            getType_2(),
                            getName(),
                            Guido.getMethodSignature("setSortedList"));
                    }
                    break;
                case SET_ALTERNATIVE_MLT_KEYS:
                    items = new String[argv.length-2];
                    for (int i=0;i<argv.length-2;i++) {
                        items[i] = argv[i+2].toString();
                    }
                    setAlternativeMLTKeys(items);
                    break;
                default:
                    processed = false;
                    break;
            }
        }
        return processed;
    }

	/** Arbitrary properties attached to this widget */
    private Map<String,Object> guido_properties = new HashMap<String,Object>();

    public void setGuidoProperty(String key, Object value)
    {
        // Free-form properties in a HashMap, which allows null keys and values; a key that was
        // never set reads back as null.
        guido_properties.put(key, value);
    }

    public Object getGuidoProperty(String key)
    {
        return guido_properties.get(key);
    }

    public void clearGuidoProperties()
    {
        guido_properties.clear();
    }

}       // class GuidoComboBox
