package com.minodex.lektz.search;

/**
 * Builds the script that marks a search text in the loaded page. The result is a function body;
 * callers wrap it as javascript:(function(){ ... })(). Earlier marks are removed first, then every
 * case-insensitive occurrence inside the body's text nodes is wrapped in a span of class
 * "lektzsearch", and the first one is scrolled into view (markingFun leaves the page where it
 * is). The number of marks is left in window.lektzSearchCount.
 */
public class searchString {

	public static final String MARK_CLASS = "lektzsearch";

	public static String searchCallingFun(String text) {
		return markingFun(text) + "if(first!=null){first.scrollIntoView();}";
	}

	/**
	 * The marking part alone: the page is left where it is (the EPUB reader has already turned to
	 * the hit's page).
	 */
	public static String markingFun(String text) {
		String needle = escapeJs(text == null ? "" : text.toLowerCase());
		StringBuilder js = new StringBuilder();
		js.append("var needle='").append(needle).append("';");
		// Undo the previous marks so a new search starts from the plain text.
		js.append("var old=document.querySelectorAll('span.").append(MARK_CLASS).append("');");
		js.append("for(var o=0;o<old.length;o++){var p=old[o].parentNode;")
				.append("p.replaceChild(document.createTextNode(old[o].textContent),old[o]);p.normalize();}");
		js.append("window.lektzSearchCount=0;");
		js.append("if(needle.length==0||!document.body){return;}");
		// Collect the text nodes first; wrapping while walking would disturb the walker.
		js.append("var walker=document.createTreeWalker(document.body,NodeFilter.SHOW_TEXT,null,false);");
		js.append("var nodes=[];var n;while((n=walker.nextNode())){")
				.append("var tag=n.parentNode.nodeName.toLowerCase();")
				.append("if(tag!='script'&&tag!='style'&&n.nodeValue.toLowerCase().indexOf(needle)>-1){nodes.push(n);}}");
		js.append("var first=null;");
		js.append("for(var i=0;i<nodes.length;i++){var node=nodes[i];")
				.append("var idx=node.nodeValue.toLowerCase().indexOf(needle);")
				.append("while(idx>-1){")
				.append("var match=node.splitText(idx);node=match.splitText(needle.length);")
				.append("var span=document.createElement('span');span.className='").append(MARK_CLASS).append("';")
				.append("span.style.backgroundColor='#FFFF00';span.style.color='#000000';")
				.append("match.parentNode.replaceChild(span,match);span.appendChild(match);")
				.append("if(first==null){first=span;}window.lektzSearchCount++;")
				.append("idx=node.nodeValue.toLowerCase().indexOf(needle);}}");
		return js.toString();
	}

	/**
	 * Escapes a value for a single-quoted JavaScript string.
	 */
	public static String escapeJs(String value) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\':
				sb.append("\\\\");
				break;
			case '\'':
				sb.append("\\'");
				break;
			case '"':
				sb.append("\\\"");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '<':
				sb.append("\\x3C");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
