/*
 * Name tables for HTML element tags, attributes and events, where an id is an index into its
 * array; slot 0 holds null, so valid ids run from 1 to length - 1.
 */
package ice.dombase;

// Id tables, 1-based (index 0 unused)
public interface Nbrs
{
    /**
     * Lowercase element names in alphabetical order. The id of a name is its position, so
     * inserting or reordering entries shifts every later id, and any code that tests an id as a
     * bare number would then mean another element.
     */
    String[] TAGS={null,
        "a","abbr","acronym","address","applet","area","b","base","basefont","bdo","big","blockquote","body",
        "br","button","caption","center","cite","code","col","colgroup","dd","del","dfn","dir","div","dl",
        "dt","em","fieldset","font","form","frame","frameset","h1","h2","h3","h4","h5","h6","head","hr",
        "html","i","iframe","img","input","ins","isindex","kbd","label","legend","li","link","map","menu",
        "meta","noframes","noscript","object","ol","optgroup","option","p","param","pre","q","s","samp",
        "script","select","small","span","strike","strong","style","sub","sup","table","tbody","td",
        "textarea","tfoot","th","thead","title","tr","tt","u","ul","var"};
    /**
     * Lowercase attribute names, with hyphens kept as in accept-charset and http-equiv. The same
     * rule holds: an entry's position is its id, and the null at 0 means any scan must skip index
     * 0.
     */
    String[] ATTRS={null,
        "abbr","accept-charset","accept","accesskey","action","align","alink","alt","archive","axis",
        "background","bgcolor","border","cellpadding","cellspacing","char","charoff","charset","checked",
        "cite","class","classid","clear","code","codebase","codetype","color","cols","colspan","compact",
        "content","coords","data","datetime","declare","defer","dir","disabled","enctype","face","for",
        "frame","frameborder","headers","height","href","hreflang","hspace","http-equiv","id","ismap",
        "label","lang","language","link","longdesc","marginheight","marginwidth","maxlength","media",
        "method","multiple","name","nohref","noresize","noshade","nowrap","object","onblur","onchange",
        "onclick","ondblclick","onfocus","onkeydown","onkeypress","onkeyup","onload","onmousedown",
        "onmousemove","onmouseout","onmouseover","onmouseup","onreset","onselect","onsubmit","onunload",
        "profile","prompt","readonly","rel","rev","rows","rowspan","rules","scheme","scope","scrolling",
        "selected","shape","size","span","src","standby","start","style","summary","tabindex","target",
        "text","title","type","usemap","valign","value","valuetype","version","vlink","vspace","width"};
    /**
     * Event type names without an on prefix, in groups rather than alphabetical order: mouse and
     * key events, then document and form events, then the DOM mutation, focus and activation
     * events, whose mixed case is part of the name.
     */
    String[] EVENTS={null,
        "click","dblclick","mousedown","mouseup","mouseover","mousemove","mouseout","keydown","keypress",
        "keyup","abort","error","load","unload","resize","scroll","select","change","submit","reset","focus",
        "blur","DOMSubtreeModified","DOMNodeInserted","DOMNodeRemoved","DOMNodeRemovedFromDocument",
        "DOMNodeInsertedIntoDocument","DOMAttrModified","DOMCharacterDataModified","DOMFocusIn",
        "DOMFocusOut","DOMActivate"};
}
