# browsers_demo.tcl - the browser fields (run it as the client command
# {"script" "forms/browsers_demo.tcl"}). The database browsers list what the server answers
# for the database "demo" (the stand-in reads databases/demo/*.csv of its root), the attribute
# browser the block model attributes; the colour, pattern, symbol, font and font name fields
# open their choosers. The values applied go to the server as BrowsersDemoValues.

GuidoForm browsers_demo {
    -label "Browsers demo"
    GuidoDatabaseTableBrowser table {
        -label "Table"
        $table setDatabaseHandle demo
        $table updateBrowserList
    }
    GuidoTableFieldBrowser field {
        -label "Field"
        $field setDatabaseHandle demo
        $field setTableHandle holes
        $field updateBrowserList
    }
    GuidoColumnValueBrowser value {
        -label "Hole"
        $value setDatabaseHandle demo
        $value setTableHandle holes
        $value setColumnHandle hole
        $value setDistinctValues true
        $value updateBrowserList
    }
    GuidoBMAttributeBrowser attribute {
        -label "Attribute"
        $attribute setAttributeTypes numeric
        $attribute updateBrowserList
    }
    GuidoColourBrowserField colour {
        -label "Colour"
        -width 20
        $colour setCurrentValue red
    }
    GuidoPatternBrowserField pattern {
        -label "Pattern"
        -width 20
        $pattern setCurrentValue solid
    }
    GuidoSymbolBrowserField symbol {
        -label "Symbol"
        -width 20
        $symbol setCurrentValue +
    }
    GuidoFontBrowser font {
        -label "Font"
        -width 20
    }
    GuidoFontNameBrowser font_name {
        -label "Font name"
        $font_name updateBrowserList
    }
    $browsers_demo addDefaultButtons
}

set status [$browsers_demo interact]
GuidoExecServer BrowsersDemoValues [list status $status \
    table [$browsers_demo getField table] field [$browsers_demo getField field] \
    value [$browsers_demo getField value] attribute [$browsers_demo getField attribute] \
    colour [$browsers_demo getField colour] pattern [$browsers_demo getField pattern] \
    symbol [$browsers_demo getField symbol] font [$browsers_demo getField font] \
    font_name [$browsers_demo getField font_name]]
$browsers_demo destroy
