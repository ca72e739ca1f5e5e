# entity_preview.tcl - a form the server drives over the SSIForm channel with the values of an
# entity, as the server function GetEntity gives them (stand-in server command:
# form forms/entity_preview.tcl {use_colour_fill="Y", fill_colour="cyan"}; the stand-in's
# entities are the files entities/*.ent). The previewer draws the server's entity when the form
# opens; the entity field picks one of the server's entities from the entity chooser.

GuidoForm entity_preview {
    -label "Entity preview"
    GuidoEntityBrowserField entity {
        -label "Entity"
    }
    GuidoEntityPreviewer preview {
        $preview setActionCallback initial { %W loadBuffer }
    }
    $entity_preview addDefaultButtons
}
