/*
 * Turns a JDOM response tree into JSON text by plain string building, without a JSON library.
 * `toJson(Document)` finds the root's `Response` child, and `toJson(Element)` takes that block
 * directly. Both then add the `result` attribute, the `Hint` and `Error` messages, an optional
 * `Forward` object and each `Data` page. Every helper returns a fragment ending in a comma, and
 * the caller removes the last comma before closing the brace. `quote` escapes every key and value.
 */
package cn.welnetor.jraf.util;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * 此类提供把XML文档转换成Java字符串形式的JSon的转换方法。
 */
public final class JsonUtil {
	/**
	 * xml节点名称。
	 */
	public static final String RESPONSE = "Response";
	public static final String RESULT = "result";
	public static final String RECORD = "Record";
	public static final String FORWARD = "Forward";
	public static final String DATA = "Data";
	public static final String HINT = "Hint";
	public static final String ERROR = "Error";
	public static final String MSG = "Msg";
	/**
	 * Json对象属性。
	 */
	public static final String HINT_CODE = "hint_code";
	public static final String HINT_DESCRIPTION = "hint_description";
	public static final String ERROR_CODE = "error_code";
	public static final String ERROR_DESCRIPTION = "error_description";

	public static String toJson(Document xmlDoc) {
		// A null document, or a root without a `Response` child, gives the empty object `{}`.
		if(null == xmlDoc) return "{}";
		Element root = xmlDoc.getRootElement();
		Element blockEle = root.getChild(RESPONSE);
		if(null == blockEle) return "{}";
		StringBuffer block = new StringBuffer();
		block.append("{");
		// Adds nothing when the block has no `result` attribute.
		block.append(attr(blockEle.getAttribute(RESULT)));
		block.append(messages(blockEle, HINT));
		block.append(messages(blockEle, ERROR));
		Element forwardEle = blockEle.getChild(FORWARD);

		StringBuffer forwardBlock = new StringBuffer();
		if(null != forwardEle){
			String ftype = forwardEle.getChildText("ftype");
			String forward = forwardEle.getChildText("forward");
			// A missing `ftype` or `forward` child gives a null text, which `quote` writes as
			// `""`.
			forwardBlock.append("\"Forward\":{").append("\"ftype\":").append(quote(ftype)).append(",")
			.append("\"forward\":").append(quote(forward)).append("}").append(",");
		}

		block.append(forwardBlock.toString());
		block.append(dataPages(blockEle));
		// Strips the trailing comma of the last fragment. Only `result="0"` gives `{"result":"0",`
		// and so `{"result":"0"}`, while an empty block stays `{` and becomes `{}`.
		if(block.length() > 1) block.deleteCharAt(block.length() - 1);
		block.append("}");
		return block.toString();
	}

	/**
	 * Runs the same steps as the `Document` overload, starting from the block element itself.
	 */
	public static String toJson(Element blockEle) {
		if(null == blockEle) return "{}";
		StringBuffer block = new StringBuffer();
		block.append("{");
		block.append(attr(blockEle.getAttribute(RESULT)));
		block.append(messages(blockEle, HINT));
		block.append(messages(blockEle, ERROR));
		Element forwardEle = blockEle.getChild(FORWARD);

		StringBuffer forwardBlock = new StringBuffer();
		if(null != forwardEle){
			String ftype = forwardEle.getChildText("ftype");
			String forward = forwardEle.getChildText("forward");
			forwardBlock.append("\"Forward\":{").append("\"ftype\":").append(quote(ftype)).append(",")
			.append("\"forward\":").append(quote(forward)).append("}").append(",");
		}
		block.append(forwardBlock.toString());
		block.append(dataPages(blockEle));
		if(block.length() > 1) block.deleteCharAt(block.length() - 1);
		block.append("}");
		return block.toString();
	}

	/**
	 * Emits `"name":"value",`, or an empty string for a null attribute.
	 */
	public static String attr(Attribute at){
		if(null == at) return "";
		StringBuffer sb = new StringBuffer();
		String atname = at.getName();
		String atvalue = at.getValue();
		sb.append(quote(atname)).append(":").append(quote(atvalue)).append(",");
		return sb.toString();
	}

	/**
	 * Builds one object from all attributes of the element, so `<Record a="1" b="2"/>` gives
	 * `{"a":"1","b":"2"}`.
	 */
	public static String recAttrs(Element rEle){
		if(null == rEle) return "";
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		List l = rEle.getAttributes();
		for (int i = 0; i < l.size(); i++){
			Attribute at = (Attribute) l.get(i);
			sb.append(attr(at));
		}
		if(sb.length() > 1) sb.deleteCharAt(sb.length() - 1);
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Joins the text of every `Msg` child with commas. The code is taken from the last `Msg` only,
	 * so Msg `A` with code 1 and Msg `B` with code 2 under `Error` give
	 * `"error_code":"2","error_description":"A,B",`.
	 */
	private static String messages(Element hrme, String blockName){
		StringBuffer sb = new StringBuffer();
		Element msgArr = hrme.getChild(blockName);
		String result = null;
		if(null != msgArr) {
			StringBuffer valueSb = new StringBuffer();
			List l = msgArr.getChildren(MSG);
			if(l.size() > 0){
				for(int i = 0; i < l.size(); i++) {
					Element e = (Element) l.get(i);
					valueSb.append(e.getText()).append(",");
					result = e.getAttributeValue("code");
				}
				// Drops the comma after the last message text.
				valueSb.deleteCharAt(valueSb.length() - 1);
			}
			// Emits nothing when all message texts are empty. A single empty `Msg` leaves only a
			// comma, which is then removed.
			if(valueSb.length() > 0) {
				if(null != result) sb.append("\"").append(blockName.toLowerCase()).append("_code\":")
				.append(quote(result)).append(",");
				sb.append("\"").append(blockName.toLowerCase()).append("_description\":")
				.append(quote(valueSb.toString())).append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * Adds a record with its comma, unless the record is empty, which `recChildren` renders as
	 * `{}`.
	 */
	private static String recordMember(Element memberEle){
		StringBuffer sb = new StringBuffer();
		String recBlock = "";
		if((recBlock = recChildren(memberEle)).length() > 2) sb.append(recBlock).append(",");
		return sb.toString();
	}

	/**
	 * Keys the value by the element name. A `Data` child becomes an array with no extra key, a
	 * `Record` child becomes an object, and anything else becomes its quoted text. Each branch
	 * ends with a comma.
	 */
	private static String childMember(Element childEle){
		if(null == childEle) return "";
		StringBuffer childSb = new StringBuffer();
		childSb.append(quote(childEle.getName())).append(":");

		if(null != childEle.getChild(DATA))
			childSb.append(recordArray(childEle.getChild(DATA),null,0));
		else if(null != childEle.getChild(RECORD)){
			childSb.append(recChildren(childEle.getChild(RECORD)));
			childSb.append(",");
		}else {
			childSb.append(quote(childEle.getText()));
			childSb.append(",");
		}
		return childSb.toString();
	}

	/**
	 * Builds an object from every child element. An element without children gives `{}`, which is
	 * why callers test for a length above 2.
	 */
	public static String recChildren(Element rEle){
		if(null == rEle) return "";
		StringBuffer sb = new StringBuffer();
		sb.append("{");

		List l = rEle.getChildren();
		for (int i = 0; i < l.size(); i++){
			Element childEle = (Element) l.get(i);
			sb.append(childMember(childEle));
		}
		// Removes the comma left by the last member.
		if(0 < l.size()) sb.deleteCharAt(sb.length() - 1);
		sb.append("}");

		return sb.toString();
	}

	/**
	 * For the i-th `Data` child, writes its optional `PageInfo` and then its records. Only the
	 * first keys lack a number: three pages give `Data`, `Data2` and `Data3`.
	 */
	private static String dataPages(Element blockEle){
		if(null == blockEle) return "";
		StringBuffer sb = new StringBuffer();
		List l = blockEle.getChildren(DATA);
		for (int i = 0; i < l.size(); i++) {
			Element e = (Element) l.get(i);
			sb.append((null == (e.getChild("PageInfo")) ? "" : pageInfo(e.getChild("PageInfo"), i))).append(recordArray(e, DATA, i));
		}
		return sb.toString();
	}

	private static String pageInfo(Element e, int idx){
		if(null == e) return "";
		StringBuffer sb = new StringBuffer();
		pageInfoBlock(e, sb, idx);
		return sb.toString();
	}

	/**
	 * Renders one page under the `Data` key with the same numbering.
	 */
	private static String dataBlock(Element e, int idx){
		return recordArray(e, DATA, idx);
	}

	/**
	 * Writes an optional `"Data<n>":` key and then a JSON array of the element's `Record`
	 * children, always closed by `],`.
	 */
	private static String recordArray(Element e, String nodeName, int idx){
		if(null == e)return "";
		StringBuffer sb = new StringBuffer();
		// With index 1 the key becomes `Data2`. A null or empty node name, as `childMember`
		// passes, writes no key.
		if(null != nodeName && !"".equals(nodeName))sb.append(quote(new StringBuffer(""+nodeName).append(((0 == idx) ? "" : (idx + 1))).toString())).append(":");
		sb.append("[");

		List l = e.getChildren(RECORD);
		for (int i = 0; i < l.size(); i++) {
			Element rEle = (Element) l.get(i);
			StringBuffer sb2 = new StringBuffer();
			String recBlock = "";
			if((recBlock = recChildren(rEle)).length() > 2) sb2.append(recBlock).append(",");
			sb.append(sb2.toString());
		}

		// empty records add nothing, so only a trailing comma is removed
		if(0 < l.size() && sb.charAt(sb.length() - 1) == ',') sb.deleteCharAt(sb.length() - 1);
		sb.append("],");

		return sb.toString();
	}

	/**
	 * Builds the same `Forward` fragment as the inline code in `toJson`.
	 */
	private static String forwardBlock(Element fb){
		StringBuffer sb = new StringBuffer();
		if(null != fb){
			String ftype = fb.getChildText("ftype");
			String forward = fb.getChildText("forward");
			sb.append("\"Forward\":{").append("\"ftype\":\"")
			.append(ftype).append("\",").append("\"forward\":")
			.append(quote(forward)).append("}").append(",");
		}
		return sb.toString();
	}

	/**
	 * Writes `PageInfo` objects with the same numbering as the `Data` pages. Any of the four child
	 * elements may be absent and then adds nothing.
	 */
	private static void pageInfoBlock(Element pbEle, StringBuffer sb, int idx) {
		sb.append("\"PageInfo").append(((0 == idx) ? "" : "" + (idx + 1))).append("\":{");
		// Remembers the length after `{` so that a comma is removed only when at least one member
		// was written.
		int len = sb.length();
		sb.append(childMember(pbEle.getChild("RecordCount")));
		sb.append(childMember(pbEle.getChild("PageCount")));
		sb.append(childMember(pbEle.getChild("PageSize")));
		sb.append(childMember(pbEle.getChild("PageNo")));
		if(sb.length() > len) sb.deleteCharAt(sb.length() - 1);
		sb.append("},");
	}
	/**
	 * 把给定的String字符转换为Json String字符格式。
	 */
	public static String quote(String string) {
		StringWriter sw = new StringWriter();
		try {
			// The catch below returns `""` in quotes if writing fails.
			return quote(string, sw).toString();
		} catch (IOException ignored) {
			return "\"\"";
		}
	}
	/**
	 * 把给定的String字符转换为Json String字符格式。
	 * @throws IOException
	 */
	public static Writer quote(String string, Writer w) throws IOException {
		// Null and empty input both give `""`.
		if (string == null || string.length() == 0) {
			w.write("\"\"");
			return w;
		}

		char	 b;
		char     c = 0;
		String   hhhh;
		int      i;
		int      len = string.length();

		w.write('"');
		for (i = 0; i < len; i += 1) {
			// Keeps the previous character so that `</` comes out as `<\/`.
			b = c;
			c = string.charAt(i);
			switch (c) {
			case '\\':
			case '"':
				w.write('\\');
				w.write(c);
				break;
			case '/':
				if (b == '<') {
					w.write('\\');
				}
				w.write(c);
				break;
			case '\b':
				w.write("\\b");
				break;
			case '\t':
				w.write("\\t");
				break;
			case '\n':
				w.write("\\n");
				break;
			case '\f':
				w.write("\\f");
				break;
			case '\r':
				w.write("\\r");
				break;
			default:
				if (c < ' ' || (c >= '\u0080' && c < '\u00a0') ||
						(c >= '\u2000' && c < '\u2100')) {
					w.write("\\u");
					hhhh = Integer.toHexString(c);
					w.write("0000", 0, 4 - hhhh.length());
					w.write(hhhh);
				} else {
					w.write(c);
				}
			}
		}
		w.write('"');
		return w;
	}
}
