package ice.pilots.html4;

import ice.debug.Debug;
import ice.dombase.Nbrs;
import ice.storm.ContentLoader;
import ice.storm.DocPane;
import ice.storm.DynEnv;
import ice.storm.DynamicObject;
import ice.storm.FramesDivider;
import ice.storm.Pilot;
import ice.storm.Scripter;
import ice.storm.StormBase;
import ice.storm.StormPrinter;
import ice.storm.Viewport;
import ice.util.Defs;
import ice.util.ICEException;
import ice.util.alg.HashArray;
import ice.util.alg.ThreadVar;
import ice.util.security.BoxedCode;
import ice.util.security.SecurityKit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.EventListener;

public class ThePilot extends Pilot implements Nbrs {
	/**
    This ThreadVar holds the DOMEvent whose event handlers are
    being executed at the current moment.
    */
	private static final ThreadVar GLOBAL_EVENT_KEY = ThreadVar.create();
	/**
    Initialized in the <code>init</code> method from the storm base.
    */
	StormData sdata;
	/**
    Whether the current document is loaded from history.
    In that case the frames of a frameset are not loaded again.
    */
	boolean isFromHistory = false;
	/**
    The document object.
    */
	private DDocument doc;
	/**
    The css layout for the document.
    */
	private CSSLayout cssLayout;
	/**
     Stores all loaded images information.
     */
	ObjectPool objectPool;
	/**
     Creates the document pane; null if the factory class could not be loaded.
     */
	private ComponentFactory componentFactory;
	/**
     When set, the pilot will not create child pilots, just ignore the frameset.
     */
	private boolean loadSingleOnly = false;
	/**
    It is the 'ice.pilots.html4.view_noframes' system property.
	When true, framesets are not processed.
    */
	public static boolean viewNoframes = Defs.sysPropertyBoolean("ice.pilots.html4.view_noframes", false);
	/**
    The default encoding used to parse HTML page.
    Default value can be set in the system property -
    ice.pilots.html4.defaultEncoding.
    */
	private String defaultEncoding = null;
	/**
     Encoding of the current document: the default encoding or the charset
     given in the content type.
     */
	private String encoding = null;
	/**
     Listeners added through <code>addPersistentDOMEventListener</code>.
     */
	Object[] persistentDomListeners;
	/**
     This listener does the element default behaviour job.
     */
	EventListener defaultEventHandler;
	/**
     Whether the body onload event has been sent for the current document.
     */
	private boolean bodyOnloadSent = false;
	/**
     Current lexer. It is set and reset in <code>do_parse</code> method (normal parsing)
     or in <code>do_document_write</code>, <code>do_document_close</code>.
     */
	private Lex2 currentLexer;
	/**
    Set to true in <code>do_document_write</code> when DOM tree is destroyed.
    */
	private boolean lexerShouldFinishOnScriptEnd;
	/**
     Cleared by <code>stopLoading</code> to stop image loading; reset when the document is cleared.
     */
	private boolean allowedToLoadImages = true;
	/**
    This field allows to prevent layout update for some actions performed for current
	document. The main example is when we clear current document and new one is loaded.
    */
	volatile int noLayoutUpdate;
	/**
     Event handlers attributes values for '&lt;BODY>' element temporary stored and waiting
     for moving to Body element.
     */
	HashArray tmpBodyEventHandlers;
	/**
    Delay before the frameset onload events are sent; zero or less sends them at once.
	Initialized as system property 'ice.pilots.html4.frameset_onload_delay'. 
	*/
	private static final int FRAMESET_ONLOAD_DELAY = Defs.sysPropertyInt("ice.pilots.html4.frameset_onload_delay", 0);

	private static final int
		Field_DOMImplementation =  1,
		Field_event =              2,
		Field_pageXOffset =        3,
		Field_pageYOffset =        4,
		Method_ActiveXObject =    -1,
		Method_Option =           -2;

	/**
    It will be called after the pilot class is instantiated.
    @param pilotName name of the sub-package of ice.pilots.html4 holding the component factory
    */
	public void init(String pilotName) {
		super.init(pilotName);
		sdata = StormData.get(getStorm());
		loadSingleOnly = sdata.getLoadSingleOnly();
		String cfName = "ice.pilots.html4." + pilotName + ".TheFactory";
		try {
			componentFactory = (ComponentFactory) (Class.forName(cfName).newInstance());
		} catch (Exception ex) {
			if (Debug.ex) {
				Debug.ex(ex);
			}
		}
		defaultEncoding = Defs.sysProperty("ice.pilots.html4.defaultEncoding");
		doc = DOM.getInstance(sdata).createDDocument(this, true);
		objectPool = new ObjectPool(this);
		String media;
		if (componentFactory == null) {
			media = "none";
		} else {
			media = componentFactory.getMedia();
		}
		cssLayout = createCSSLayout(media, doc);
		defaultEventHandler = new DefaultActionHandler(this);
	}
	/**
    Releases resources associated with the pilot.
    */
	public void dispose() 
	{
		persistentDomListeners = null;
		defaultEventHandler = null;
		if (componentFactory != null) {
			componentFactory.dispose();
		}
		cssLayout.clear();
		objectPool.dispose();
		doc.clear();
		componentFactory = null;
		cssLayout = null;
		objectPool = null;
		doc = null;
		tmpBodyEventHandlers = null;
		super.dispose();
	}
	/**
     Initialize CSSLayout objects.
     */
	protected CSSLayout createCSSLayout(String media, DDocument doc) {
		CSSMatcher cssMatcher = new CSSMatcher(media, sdata, doc);
		CSSLayout layout = null;
		if (media.equals("screen") || media.equals("none")) {
			layout = new CSSLayout(sdata, doc, cssMatcher);
		} else if (media.equals("print")) {
			if (!doc.isFrameset) {
				layout = new ThePrinter(sdata, doc, cssMatcher);
			}
		} else {
			throw new IllegalArgumentException();
		}
		return layout;
	}
	/**
	 @return The width and height of the document.
	*/
	public Dimension getDocumentDimension(Dimension dim) {
		dim.width = cssLayout.getWidth();
		dim.height = cssLayout.getHeight();
		return dim;
	}
	/**
	 @return The width and height of the visible document area.
	*/
	public Dimension getViewDimension(Dimension dim) {
		if (cssLayout.docPane != null) {
			dim.width = cssLayout.docPane.getPaneWidth();
			dim.height = cssLayout.docPane.getPaneHeight();
		}
		return dim;
	}
	/**
    Sets the default encoding for this pilot.
    @param enc The default encoding
    */
	public void setEncoding(String enc) {
		defaultEncoding = enc;
	}
	/**
     Returns default encoding.
     */
	public String getEncoding() {
		return defaultEncoding;
	}
	/**
     Gets HTTP property for current content.
     @param key HTTP property name
     @return HTTP property value.
     */
	public String getPageInfo(String key) {
		return doc.getHttpProperty("_http_"+key);
	}
	/**
     Creates a component for rendering the HTML document using <code>componentFactory</code>.<br>
     Here we bind CSSLayout with the DocPane and set default encoding.
     @return A Component for rendering the HTML document
    */
	public Component createComponent() {
		String enc = (String) getViewportProperty("encoding");
		if (enc != null)
			defaultEncoding = enc;
		if (componentFactory != null) {
			DocPaneXml docPaneXml = componentFactory.createDocPane();
			if (docPaneXml != null) {
				int scroll = 0;
				String scroll_str = (String) getViewportProperty("scrolling");
				if (scroll_str != null) {
					if (scroll_str.equalsIgnoreCase("yes"))
						scroll = 1;
					else if (scroll_str.equalsIgnoreCase("no"))
						scroll = 2;
				}
				docPaneXml.init(scroll);
				docPaneXml.bind(this, this.cssLayout);
				return docPaneXml.getPaneComponent();
			}
		}
		return null;
	}
	/**
      Creates a print layout for the current document.
	  */
	public StormPrinter createPrinter() {
		return (StormPrinter)createCSSLayout("print", doc);
	}
	/**
     Stores the base URL.
     */
	void putBaseUrl(String base) {
		setBaseUrl(base);
	}
	/**
	 Returns true if the document contains a given referenced position.
	 */
	public boolean refExists(String ref) {
		return cssLayout.refExists(ref);
	}
	/**
	 Scroll this document to the given referenced position.
	 @param ref The referenced position in this document. If it is null go to the document top.
	 */
	public void gotoRef(String ref) {
		DocPane docPane = cssLayout.docPane;
		if (docPane == null)
			return;
		DNode node = null;
		if (ref == null) {
			docPane.setScrollPosition(0, 0);
			node = doc.getDBody();
		} else {
			int y = cssLayout.getRefPos(ref);
			if (y >= 0) {
				docPane.setScrollPosition(0, y);
				if (ref != null)
					node = cssLayout.getRefNode(ref);
				else
					node = doc.getDBody();
			} else if ("top".equalsIgnoreCase(ref)) {
				docPane.setScrollPosition(0, 0);
				node = doc.getDBody();
			}
		}
		if (node != null)
			doc.processEvent(30, node);
	}

	public final Document getDocument() {
		return getDDocument();
	}
	/**
     @return the corresponding document for this pilot.
     */
	public DDocument getDDocument() {
		return doc;
	}
	/**
    * Access the css layout for the document.
    */
	final CSSLayout getCSSLayout() {
		return cssLayout;
	}
	/**
	 * Provides the theView object for this Pilot.
	 */
	public TheView getView() {
        	return cssLayout.theView;
    	}
    	public DocPane getDocPane() {
    		return cssLayout.docPane;
    	}
	/**
	 * Returns selected text in the currently viewed document.
	 */
	public String getSelectedText() {
		return cssLayout.selection.toString();
	}
	/**
    Creates a search object for this document.
    */
	public Search getSearch() {
		return new Search(doc, cssLayout);
	}
	/**
    Evaluates script code with the scripter for the given language.
    */
	Object doScriptEval(String lang, String code, String codeLocation, int lineno) {
		if (code == null || code.length() == 0) {
			return null;
		}
		Scripter sc = getStorm().getScripter(lang);
		if (sc == null) {
			return null;
		}
		return sc.eval(getPilotViewport(), code, codeLocation, lineno);
	}
	/**
     Evaluates a script event handler.
     */
	private boolean doScriptHandlerEval(String lang, Object handler, DynamicObject event, DynamicObject ourThis) {
		Scripter sc = getStorm().getScripter(lang);
		if (sc == null) {
			return true;
		}
		return sc.evalEventHandler(getPilotViewport(), ourThis, handler, event);
	}
	/**
     It is processed in 2 steps:<br>
     1) if the method is called first time after creation of a document - old DOM is destroyed.<br>
     2) on each call, the given text appended to the end of an internal text fragment associated with the DOM.
     */
	void do_document_write(String text) {
		boolean initial = false;
		if (currentLexer == null) {
			clearContent("text/html", getViewportId());
			synchronized (this) {
				bodyOnloadSent = false;
			}
			DOMBuilder domBuilder = new DOMBuilder(doc, this);
			currentLexer = new Lex2(domBuilder);
			lexerShouldFinishOnScriptEnd = true;
			initial = true;
		}
		currentLexer.appendGeneratedContent(text);
		try {
			currentLexer.parse(initial, false);
		} catch (IOException ioex) {
			if (Debug.ex) {
				Debug.ex(ioex);
			}
		}
	}
	void do_document_close() {
		if (currentLexer != null && lexerShouldFinishOnScriptEnd) {
			lexerShouldFinishOnScriptEnd = false;
			try {
				currentLexer.parse(false, true);
			} catch (IOException ioex) {
				if (Debug.ex) {
					Debug.ex(ioex);
				}
			}
			currentLexer = null;
			finalize_parsing(null);
		}
	}
	/**
	 * Reads the CSSLayout.doImageAnimation flag from the property<br>
	 * ice.pilots.html4.imageAnimation,
	 * and the font settings from ice.pilots.html4.minFontSize,
	 * ice.pilots.html4.baseFontSize and ice.pilots.html4.baseFontFamily.
	 * <br>
	 */
	private void checkLayoutProperties() {
		cssLayout.doImageAnimation = Defs.sysPropertyBoolean("ice.pilots.html4.imageAnimation", true);
		try {
			String minFontSize_str = Defs.sysProperty("ice.pilots.html4.minFontSize");
			if (minFontSize_str != null) {
				int minFontSize = CSSUtil.parseInt(minFontSize_str);
				if (minFontSize >= 4) {
					sdata.fontCache.setMinFontSize(minFontSize);
				}
			}
			String baseFontSize_str = Defs.sysProperty("ice.pilots.html4.baseFontSize");
			if (baseFontSize_str != null) {
				int baseFontSize = CSSUtil.parseInt(baseFontSize_str);
				if (baseFontSize >= 4) {
					sdata.fontCache.setBaseFontSize(baseFontSize);
				}
			}
			String baseFontFamily_str = Defs.sysProperty("ice.pilots.html4.baseFontFamily");
			if (baseFontFamily_str != null) {
				sdata.fontCache.setBaseFontFamily(baseFontFamily_str);
			}
		} catch (NumberFormatException ex) {
		}
	}
	/**
	 * Refresh the document layout, and repaint it.
	 */
	public void refresh() {
		checkLayoutProperties();
		doc.mutate();
		
		cssLayout.validateLayout();
	}
   protected void setZoom(int zoomCoeff) {
   	cssLayout.setLayoutZoom(zoomCoeff);
   }
	/**
	 * Called when the document is not visible anymore.
	 */
	public void suspend() {
		if (cssLayout != null) {
			cssLayout.clear();
		}
	}
	/**
	 * Called when the document is visible again.
	 * <br>
	 * It does refresh().
	 */
	public void resume() {
		refresh();
	}
	/**
	 * Clears the document.
	 */
	public void clear(String mimeType) {
		synchronized (this) {
			noLayoutUpdate++;
		}
		try {
			do_clear(mimeType);
		} finally {
			synchronized (this) {
				noLayoutUpdate--;
			}
		}
	}
	private void do_clear(String mimeType) 
	{
		allowedToLoadImages = true;
		doc.processEvent(14, doc.getDBody());
		cssLayout.clear();
		objectPool.dispose();
		objectPool = new ObjectPool(this);
		doc.clear();
		if (CSSLayout.forceGC)
			System.gc();
		String tmp = mimeType.toLowerCase();
		if (Debug.trace)
			Debug.trace("contentType ==" + mimeType + " tmp == " + tmp);
		if ((tmp.indexOf("html") > 0) || (tmp.indexOf("unknown") >= 0))
			doc.setHtmlMode(true);
		else
			doc.setHtmlMode(false);
		encoding = defaultEncoding;
		int pos = tmp.indexOf("charset");
		if (pos > 0) {
			pos = mimeType.indexOf('=', pos);
			if (pos > 0) {
				encoding = mimeType.substring(pos + 1).trim();
			}
		}
		checkLayoutProperties();
		firePropertyChange("title", null, "");
	}
	/**
	 * Allows to stop image animation.
	 */
	public void stopImageAnimation() {
		cssLayout.doImageAnimation = false;
	}
	/**
	 * Stops loading of images.
	 */
	public void stopLoading() {
		allowedToLoadImages = false;
		objectPool.stopImageLoading();
	}
	public void addPersistentDOMEventListener(String type, EventListener listener, boolean useCapture) 
	{
		synchronized (this) {
			persistentDomListeners = DNodeListeners.addEventListener(persistentDomListeners, type, useCapture, listener);
		}
	}
	public void removePersistentDOMEventListener(String type, EventListener listener, boolean useCapture) 
	{
		synchronized (this) {
			persistentDomListeners = DNodeListeners.removeEventListener(persistentDomListeners, type, useCapture, listener);
		}
	}
	/**
	 @return default <code>EventListener</code> that will do default browser action.
	 */
	public EventListener getDefaultEventHandler() {
		return defaultEventHandler;
	}
	/**
	 Accepts other default handler.
	 It allows to do custom default behaviour for element.
	 @param listener default event listener. 
	 */
	public void setDefaultEventHandler(EventListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException();
		}
		defaultEventHandler = listener;
	}
	/**
	 * Parses the content provided by the loader.
	 */
	public void parse(ContentLoader cl) throws IOException {
		isFromHistory = cl.isFromHistory();
		synchronized (this) {
			bodyOnloadSent = false;
			noLayoutUpdate++;
		}
		try {
			do_parse(cl);
		} finally {
			synchronized (this) {
				noLayoutUpdate--;
			}
		}
		finalize_parsing(cl.getLocation());
	}
	private void do_parse(ContentLoader cl) throws IOException 
	{
		DOMBuilder domBuilder = new DOMBuilder(doc, this);
		Lex2 lex = new Lex2(domBuilder);
		currentLexer = lex;
		doc.setServerRoot(cl.getServerRoot());
		doc.cookieSet = cl.getCookieSet();
		try {
			String key, value;
			for (int i = 1; ; i++) {
				key = cl.getHeaderFieldKey(i);
				value = cl.getHeaderField(i);
				if (key == null || value == null) {
					break;
				}
				if (key.equalsIgnoreCase("set-cookie")) {
					doc.setCookie(value);
				} else {
					doc.setHttpProperty("_http_" + key.toLowerCase(), value);
				}
			}
			try {
				value = cl.getRequestProperty("Cookie");
				if (value != null) {
					doc.setCookie(value);
				}
				value = cl.getRequestProperty("referer");
				if (value != null) {
					doc.setHttpProperty("_http_referer", value);
				}
			} catch (Throwable ex) {
			}
			InputStream in = cl.getInputStream();
			if (in == null) {
				throw new IOException("Could not connect to: " + cl.getLocation());
			}
			String location = cl.getLocation();
			if (location != null) {
				firePropertyChange("location", null, location);
			}
			doc.setDefaultCharset(encoding);
			lex.setInputStream(in, encoding);
			try {
				lex.parse();
				if (Debug.trace) {
					if (doc == null) {
						Debug.trace("do_parse: Document is null");
					}
				}
				if (doc != null) {
					doc.setDefaultCharset(lex.getEncoding());
				}
			} catch (OutOfMemoryError oome) {
				throw new ICEException(1, 3, 2);
			} catch (RuntimeException rex) {
				if (Debug.ex) {
					Debug.ex(rex);
				}
				if (Debug.trace) {
					Debug.trace("Do not be scared - this exception is caught!");
				}
				throw new IOException("Parsing problem");
			} catch (IOException ioe) {
				throw ioe;
			} finally {
				in.close();
			}
		} finally {
			currentLexer = null;
		}
	}

	public void parsingDone() {
		if (doc != null && doc.isFrameset) {
			firePropertyChange("contentRendering", null, "end");
			firePropertyChange("outstandingImages", null, "0");
		} else if (doc != null) {
			if (cssLayout.isLayoutValid()) {
				sendBodyLoadEvent();
			} else {
				cssLayout.validateLayout();
			}
		}
	}
	/**
	 * This is the finalization method to be called when parsing or writing is completed.
	 */
	private void finalize_parsing(String fullLocation) {
		if (Debug.trace) {
			if (doc == null) {
				Debug.trace("finalize_parsing: Document is null");
			}
		}
		if (doc == null) {
			return;
		}
		if (doc.isFrameset && !viewNoframes && !loadSingleOnly) {
			processFrameset();
		} else {
			if (fullLocation != null) {
				int refPos = fullLocation.indexOf('#');
				if (refPos >= 0) {
					String ref = fullLocation.substring(refPos + 1);
					cssLayout.setWaitForRef(ref);
				}
			}
			String marginwidth = (String) getViewportProperty("marginwidth");
			String marginheight = (String) getViewportProperty("marginheight");
			if (marginwidth != null || marginheight != null) {
				DElement body = doc.getDBody();
				if (body != null) {
					if (marginwidth != null) {
						body.setAttribute(58, marginwidth);
					}
					if (marginheight != null) {
						body.setAttribute(57, marginheight);
					}
					doc.mutate();
				}
			}
		}
		DNode head = (DNode)doc.getHead();
		if (head != null) {
			// look for <meta http-equiv="refresh" content="...">
			for (DNode c = head.getFirstDChild(); c != null; c = c.next) 
			{
				if (c.getNameId() == 57) 
				{
					DElement e = (DElement)c;
					String httpEquiv = e.getAttribute(49);
					if (httpEquiv != null && httpEquiv.equalsIgnoreCase("refresh")) {
						String content = e.getAttribute(31);
						if (content != null) {
							setupRefresh(content);
						}
					}
				}
			}
		}
	}
	void sendBodyLoadEvent() {
		if (currentLexer == null) {
			DElement body = doc.getDBody();
			if (body != null) {
				if (cssLayout.docPane != null) {
					cssLayout.docPane.updateScrollbars(doc.isRTL());
				}
				boolean sendEvent = false;
				synchronized (this) {
					if (!bodyOnloadSent) {
						sendEvent = true;
						bodyOnloadSent = true;
					}
				}
				if (sendEvent) {
					DOMEvent event = doc.createDOMEvent(13, body);
					doc.processEventLater(event, 0);
					firePropertyChange("contentRendering", null, "finished");
					objectPool.fireOutstandingImagesEvent();
				}
			}
		}
	}
	/**
    Determine whether it is allowed to load images at the current moment.
    */
	boolean canLoadImages() {
		return allowedToLoadImages;
	}

	/**
     * Splits the viewport into the frames of the document frameset and loads their contents.
     */
	protected void processFrameset() {
		NodeList framesets = doc.getElementsByTagName("frameset");
		if (framesets.getLength() == 0) {
			return;
		}
		
		Viewport frames = new Viewport();
		Vector childPilotViewports = new Vector();
		Vector childPilotUrls = new Vector();
		// after all frames are created it is needed to notify ALL
		// framesets that loading finished.
		Vector framesetVec = new Vector();
		DNode start = (DNode) framesets.item(0);
		DNode current = start;
		int levelCounter = 1;
		do {
			DElement element = (DElement) current;
			if (element.tagId == 34) {
				framesetVec.addElement(element);
				String rows_str = element.getAttribute(92);
				String cols_str = element.getAttribute(28);

				int[] rows_arr = null;
				int[] rows_type_arr = null;
				int[] cols_arr = null;
				int[] cols_type_arr = null;
				if (rows_str != null) {
					CoordsList coordsList = new CoordsList(rows_str);
					rows_arr = coordsList.getListOfValues();
					rows_type_arr = coordsList.getListOfTypes();
				} else {
					rows_arr = new int[1];
					rows_type_arr = new int[1];
					rows_arr[0] = 100;
					rows_type_arr[0] = 1;
				}
				if (cols_str != null) {
					CoordsList coordsList = new CoordsList(cols_str);
					cols_arr = coordsList.getListOfValues();
					cols_type_arr = coordsList.getListOfTypes();
				} else {
					cols_arr = new int[1];
					cols_type_arr = new int[1];
					cols_arr[0] = 100;
					cols_type_arr[0] = 1;
				}

				FramesDivider frDivider = null;
				if (levelCounter == 1) {
					levelCounter = 0;
				} else {
					Component divComp = cssLayout.docPane.createFramesDividerComponent();
					frDivider = new FramesDivider(divComp);
					String noresize = element.getAttribute(65);

					if (divComp != null && (noresize == null || noresize.equalsIgnoreCase("false"))) {
						divComp.addMouseListener(frDivider);
						divComp.addMouseMotionListener(frDivider);
					}
                    
                    String frameborder = element.getDParent().getAttribute(43);
                    if(frameborder != null) {
                        frDivider.setProperty("frameborder", frameborder);
                    }
                    String border = element.getDParent().getAttribute(13);
                    if(border != null) {
                        frDivider.setProperty("border", border);
                    }
				}

				if (cols_arr.length > 1) {
					frames.beginFrameset(rows_arr, rows_type_arr, cols_arr, cols_type_arr, 1, frDivider);
				} else {
					frames.beginFrameset(rows_arr, rows_type_arr, cols_arr, cols_type_arr, 2, frDivider);
				}
			} else if (element.tagId == 33) {
				String src = element.getAttribute(102);
				String name = element.getAttribute(63);
				if (src == null) {
					src = "";
				}
				if (src.length() > 0) {
					src = doc.resolveUrl(src);
				}
				if (name != null && name.length() == 0) {
					name = null;
				}
				Viewport v = new Viewport(name);
				Component divComp = cssLayout.docPane.createFramesDividerComponent();
				FramesDivider frDivider = new FramesDivider(divComp);
				boolean success = frames.addFramesetChild(v, frDivider);

				if (success) {
					childPilotViewports.addElement(v.getId());
					childPilotUrls.addElement(src);
					String scrolling = element.getAttribute(97);
					if (scrolling != null) {
						v.setProperty("scrolling", scrolling);
					}
					String marginwidth = element.getAttribute(58);
					if (marginwidth != null) {
						v.setProperty("marginwidth", marginwidth);
					}
					String marginheight = element.getAttribute(57);
					if (marginheight != null) {
						v.setProperty("marginheight", marginheight);
					}

                    String frameborder = element.getDParent().getAttribute(43);
                    if(frameborder != null) {
                        frDivider.setProperty("frameborder", frameborder);
                    }
                    String border = element.getDParent().getAttribute(13);
                    if(border != null) {
                        frDivider.setProperty("border", border);
                    }
                    
					String noresize = element.getAttribute(65);

					if (divComp != null && (noresize == null || noresize.equalsIgnoreCase("false"))) {
						divComp.addMouseListener(frDivider);
						divComp.addMouseMotionListener(frDivider);
					}
				}
			}

			if (element.tagId == 34 && current.getFirstDChild() != null) {
				current = current.getFirstDChild();
			} else {
				while (current != start && current.next == null) {
					current = current.parent;
					if (current.getNameId() == 34) {
						frames.endFrameset();
					}
				}
				if (current != start) {
					current = current.next;
				}
			}
		} while (current != start);

		if (configureViewport(frames)) {
			for (int i = 0; i < childPilotViewports.size(); i++) {
				String src = (String) childPilotUrls.elementAt(i);
				String childViewportId = (String) childPilotViewports.elementAt(i);
				clearContent("text/html", childViewportId);
				if (src.length() == 0 || isFromHistory)
				{
					continue;
				}
				ContentLoader loader = getUrlMaster().createLoader(src);
				loader.setReferer(doc.getBaseUrl());
				renderContent(loader, childViewportId);
			}
			if (isFromHistory) {
				firePropertyChange("viewport", null, "childrenReady");
			}
			
		}
		if (FRAMESET_ONLOAD_DELAY <= 0) {
			sendFramesetOnload(framesetVec);
		} else {
			class FramesetOnloadAction extends DocAction {
				public FramesetOnloadAction(DDocument doc) {
					super(doc);
				}
				protected void doit(DDocument doc) {
					sendFramesetOnload(framesetVec);
				}
			}
			new FramesetOnloadAction(doc).postToEventThread(FRAMESET_ONLOAD_DELAY);
		}
	}
	void sendFramesetOnload(Vector framesets) {
		for (int i = 0; i < framesets.size(); i++) {
			DElement el = (DElement) framesets.elementAt(i);
			doc.processEvent(13, el);
		}
	}
	
	protected boolean allowedToRunHandler(DOMEvent event, DNode node) {
		switch (event.getTypeId()) {
			case 19: {
					// only the form's own event runs the form handler
					if (node instanceof DFormElement && event.getTarget() != node) {
						return false;
					}
				}
				break;
			default:
				break;
		}
		return true;
	}

	protected DynamicObject getScriptHandlerThis(DNode node, DOMEvent event) 
        {
		DNode ourThis = node;
 		if ((node.tagId == 13 || node.tagId == 34) 
 		  && (event.typeId == 13 || event.typeId == 14))
 		{
 			ourThis = null;
 		}
		return ourThis;
	}
	
	/**
	 * This method is used for on* attributes of HTML elements
	 */
	protected void evalScriptHandlerListeners(DNode node, DOMEvent event, Object handler) 
	{
		if (handler != null && allowedToRunHandler(event, node)) {
			DynamicObject ourThis = getScriptHandlerThis(node, event);
			Object lastEvent = GLOBAL_EVENT_KEY.push(event);
			boolean doDefault;
			try {
				doDefault = doScriptHandlerEval("ECMAScript", handler, event, ourThis);
			} finally {
				GLOBAL_EVENT_KEY.restore(lastEvent);
			}
			if (event.typeId == 5 || event.typeId == 7)
				doDefault = !doDefault;
			if (!doDefault) {
				event.preventDefault();
			}
		}
	}
    
	/**
    Defines color definition.
	@param name color name
	@param color color.
     */
	public static void addColorDefinition(String name, Color color) 
	{
		CSSUtil.addColorDefinition(name, color);
	}
	/**
    Returns user style.
	@param home storm base objects. User style is bound to home.  
    */
	public static DStyleSheet getUserStyleSheet(StormBase home) {
		return CSSManager.getUserStyle(StormData.get(home));
	}
	/**
    Script <code>Option</code> constructor support.
    */
	protected Object script_createOption(Object[] args) {
		DOptionElement option = (DOptionElement)doc.createElement(63);
		if (args.length >= 1) {
			Object text = args[0];
			if (text == null) {
				text = "";
			}
			option.setText(text.toString());
			if (args.length >= 2) {
				Object value = args[1];
				if (value == null) {
					value = "";
				}
				option.setValue(value.toString());
			}
		}
		return option;
	}

	protected Object script_createActiveXObject(String progID) {
            if ("Msxml2.DOMDocument".equals(progID)) {
                if (Debug.trace) {
                    Debug.trace("WindowObj.script_ActiveXObject 2");
                }
                return this.doc.getDom().createDDocument(this, false);
            }
            return null;
	}

	protected Object script_getDOMImplementation() {
		return doc.getDom();
	}

	public final DynamicObject getDocumentObject() {
		return getDDocument();
	}
	
	private int IE_nameToWinBodySharedAttr(String name)
	{
		String known = null;
		int id = 0;
		int len = name.length();
		if (len == 6) {
			char c = name.charAt(2);
			if (c == 'b') {
				known = "onblur";
				id = 70;
			} else if (c == 'l') {
				known = "onload";
				id = 78;
			}
		} else if (len == 7) {
			known = "onfocus";
			id = 74;
		} else if (len == 8) {
			known = "onunload";
			id = 87;
		}
		if (known == null || known != name && !known.equals(name)) {
			id = 0;
		}
		return id - 1;
	}
	private void tmpStoreBodyEventHandlers(int id, Object handler)
	{
		if (tmpBodyEventHandlers == null) {
			tmpBodyEventHandlers = new HashArray();
		}
		tmpBodyEventHandlers.put(id, handler);
	}
	private Object getTmpStoredBodyEventHandlers(int id) 
	{
		HashArray map = tmpBodyEventHandlers;
		return map != null ? map.get(id) : null;
	}
	/**
	 * Moves the temporarily stored handlers to the body element.
	 */
	void moveToBodyTmpBodyEventHandlers() 
	{
		HashArray map = tmpBodyEventHandlers;
		tmpBodyEventHandlers = null;
		if (map != null) 
		{
			DNode body = doc.getDBody();
			if (body != null) 
			{
				HashArray.Iterator it = map.newIterator();
				for (it.start(); !it.done(); it.next()) 
				{
					HashArray.Entry ent = it.entry();
					body.setDAttr(ent.index(), ent.value, false);	
				}
			}
		}
	}
	
	public Object getDynamicValueOnWindow(DynamicObject window, String name, DynEnv env) 
	{
		int id = toDynamicId(name);
		if (id < 0) {
			return env.wrapMethod(window, name);
		} else if (id > 0) {
			return getDynamicValueOnWindow(id, env);
		} else {
			id = IE_nameToWinBodySharedAttr(name);
			if (id >= 0) {
				DNode body = doc.getDBody();
				return (body != null) 
					? body.getDAttrValueOrNull(id)
					: getTmpStoredBodyEventHandlers(id);
			} else {
				return super.getDynamicValueOnWindow(window, name, env);
			}
		}
	}
	public int setDynamicValueOnWindow(DynamicObject window, String name, Object value, DynEnv env) 
	{
		int id = toDynamicId(name);
		if (id < 0) {
			return 2;
		} else if (id > 0) {
			return setDynamicValueOnWindow(id, value, env);
		} else {
			id = IE_nameToWinBodySharedAttr(name);
			if (id >= 0) {
				DNode body = doc.getDBody();
				if (body != null) {
					body.setDAttr(id, value, false);
				} else {
					tmpStoreBodyEventHandlers(id, value);
				}
				return 1;
			} else {
				return super.setDynamicValueOnWindow(window, name, value, env);
			}
		}
	}
	public Object execDynamicMethodOnWindow(DynamicObject window, String name, Object[] args, DynEnv env) 
	{
		int id = toDynamicId(name);
		if (id < 0) {
			return execDynamicMethodOnWindow(id, args, env);
		} else {
			return super.execDynamicMethodOnWindow(window, name, args, env);
		}
	}

	private Object getDynamicValueOnWindow(int id, DynEnv env) {
		switch (id) {
			case Field_DOMImplementation: {
					return script_getDOMImplementation();
				}
			case Field_event: {
					return GLOBAL_EVENT_KEY.get();
				}
			case Field_pageXOffset: {
					return getDocPane().getScrollX();
				}
			case Field_pageYOffset: {
					return getDocPane().getScrollY();
				}
		}
		return null;
	}

	private int setDynamicValueOnWindow(int id, Object value, DynEnv env) {
		return 1;
	}

	private Object execDynamicMethodOnWindow(int id, Object[] args, DynEnv env) {
		if (id == Method_Option) {
			return script_createOption(args);
		} else if (id == Method_ActiveXObject) {            
			return script_createActiveXObject(env.toStr(args, 0));
		} else {
			return env.wrapVoid();
		}
	}

	private static int toDynamicId(String name) {
		int id = 0;
		String known = null;
		switch (name.length()) {
			case 17: {
					known = "DOMImplementation";
					id = Field_DOMImplementation;
				}
				break;
			case 5: {
					known = "event";
					id = Field_event;
				}
				break;
			case 6: {
					known = "Option";
					id = Method_Option;
				}
				break;
			case 11: {
					char ch = name.charAt(4);
					if (ch == 'X') {
						known = "pageXOffset";
						id = Field_pageXOffset;
					} else if (ch == 'Y') {
						known = "pageYOffset";
						id = Field_pageYOffset;
					}
				}
				break;
			case 13: {
					known = "ActiveXObject";
					id = Method_ActiveXObject;
				}
				break;
		}
		if (known == null || known != name && !known.equals(name)) {
			id = 0;
		}
		return id;
	}
	
	public Object getSnapshot() 
	{
		DDocument doc = getDDocument();
		if (doc == null) {
			return null;
		}
		HashArray names = new HashArray(Defs.NO_SYNCHRONIZATION);
		String name = null;
		String type = null;
		NodeList inputList = doc.getElementsByTagName("input");
		if (inputList != null) {
			for (int i = 0; i < inputList.getLength(); i++) 
			{
				DInputElement element = (DInputElement) inputList.item(i);
				name = element.getName();
				type = element.getType();
				if (name == null || type == null) 
				{
					continue;
				}
				if (type.equals("text") || type.equals("hidden")) 
				{
					names.put(name, element.getValue());
				} else if (type.equals("checkbox")) 
				{
					names.put(name, new Boolean(element.getChecked()));
				} else if (type.equals("radio") && element.getAttribute("value") != null) {
					names.put(name + "_" + element.getAttribute("value"), new Boolean(element.getChecked()));
				}
			}
		}
		NodeList areaList = doc.getElementsByTagName("textarea");
		if (areaList != null) 
		{
			for (int i = 0; i < areaList.getLength(); i++) 
			{
				DTextAreaElement element = (DTextAreaElement) areaList.item(i);
				name = element.getName();
				if (name != null) {
					String value = element.getValue();
					if (value != null) {
						names.put(name, value);
					}
				}
			}
		}
		NodeList selectList = doc.getElementsByTagName("select");
		if (selectList != null) 
		{
			for (int i = 0; i < selectList.getLength(); i++) 
			{
				DSelectElement element = (DSelectElement) selectList.item(i);
				name = element.getName();
				if (name != null) 
				{
					for (int j = 0; j < element.getLength(); j++) 
					{
						DOptionElement option = (DOptionElement) element.item(j);
						names.put(name + "_" + j, new Boolean(option.getSelected()));
					}
				}
			}
		}
		names.sealObject();
		if (names.isEmpty()) {
			return null;
		}
		Snapshot shot = new Snapshot();
		shot.inputNames = names;
		shot.scrollPosition = getDocPane().getScrollY();
		return shot;
	}
	
	public void applySnapshot(Object shot) 
	{
		DDocument doc = getDDocument();
		Snapshot tuple = (Snapshot) shot;
		HashArray names = tuple.inputNames;
		if (doc == null || names == null) {
			return;
		}		
		
		String name = null;
		String type = null;
		
		NodeList inputList = doc.getElementsByTagName("input");
		for (int i = 0; i < inputList.getLength(); i++) 
		{
			DInputElement element = (DInputElement) inputList.item(i);
			name = element.getName();
			type = element.getType();
			if (name == null || type == null) 
			{
				continue;
			}
			if (type.equals("text") || type.equals("hidden")) 
			{
				String valueStr = (String) names.get(name);
				if (valueStr != null) 
				{
					element.setValue(valueStr);
				}
			} else if (type.equals("checkbox")) 
			{
				Boolean current = (Boolean) names.get(name);
				if (current != null) 
				{
					element.setChecked(current.booleanValue());
				}
			} else if (type.equals("radio") && element.getAttribute("value") != null) 
			{
				Boolean current = (Boolean) names.get(name + "_" + element.getAttribute("value"));
				if (current != null) 
				{
					element.setChecked(current.booleanValue());
				}
			}
		}
		NodeList areaList = doc.getElementsByTagName("textarea");
		for (int i = 0; i < areaList.getLength(); i++) 
		{
			DTextAreaElement element = (DTextAreaElement) areaList.item(i);
			name = element.getName();
			if (name != null) 
			{
				String valueStr = (String) names.get(name);
				if (valueStr != null) 
				{
					element.setValue(valueStr);
				}
			}
		}
		NodeList selectList = doc.getElementsByTagName("select");
		for (int i = 0; i < selectList.getLength(); i++) 
		{
			DSelectElement element = (DSelectElement) selectList.item(i);
			name = element.getName();
			if (name != null) 
			{
				for (int j = 0; j < element.getLength(); j++) 
				{ 
					DOptionElement option = (DOptionElement) element.item(j);
					Boolean current = (Boolean) names.get(name + "_" + j);
					if (current != null)
						option.setSelected(current.booleanValue());
				}
			}
		}
		cssLayout.setPresetScrollPos(tuple.scrollPosition);
	}
        
    static boolean prepareImage(final Image img, final ImageObserver observer) {
        final Toolkit kit = Toolkit.getDefaultToolkit();
        Object result = SecurityKit.doPrivileged(new BoxedCode() {
            public Object run() {
                return kit.prepareImage(img, -1, -1, observer) ? Boolean.TRUE : Boolean.FALSE;
            }});
        return result == Boolean.TRUE;
    }    
    
	void setupRefresh(String contentValue) {
		int refresh = 0;
		int commaPos = contentValue.indexOf(';');
		if (commaPos < 0) {
			commaPos = contentValue.indexOf(',');
		}
		if (commaPos > 0) {
			try {
				refresh = CSSUtil.parseInt(contentValue.substring(0, commaPos));
			} catch (RuntimeException rex) {
			}
			contentValue = contentValue.substring(commaPos + 1);
		}
		int urlEqualPos = contentValue.indexOf('=');
		if (urlEqualPos > 0) {
			String prefix = contentValue.substring(0, urlEqualPos).trim();
			if (prefix.equalsIgnoreCase("url")) {
				contentValue = contentValue.substring(urlEqualPos + 1);
			}
		}
		contentValue = contentValue.trim();
		if (contentValue.length() > 0) {
			char ch = contentValue.charAt(0);
			if (ch == '\'' || ch == '"') {
				int endQuote = contentValue.indexOf(ch, 1);
				if (endQuote < 0) {
					contentValue = contentValue.substring(1);
				} else {
					contentValue = contentValue.substring(1, endQuote);
				}
			}
		}
		String url;
		try {
			refresh = CSSUtil.parseInt(contentValue);
			contentValue = "";
			url = doc.getBaseUrl();
		} catch (RuntimeException rex) {
			url = doc.resolveUrl(contentValue);
		}
		if (url == null) {
			// Self script request.
			Scripter sc = getStorm().getScripterForCodeLocation(contentValue);
			if (sc == null) {
				return;
			}
			url = contentValue;
		}
		new RefreshItem(doc, url, refresh * 1000).postToEventThread(refresh * 1000);
	}

	private static class Snapshot 
	{
		HashArray inputNames;
		int scrollPosition;
	}
}
