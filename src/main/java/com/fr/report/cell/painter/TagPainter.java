package com.fr.report.cell.painter;

import com.fr.base.Base64;
import com.fr.base.Painter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.cellattr.core.CellUtils;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Image;

/**
 * Base of the cell values that paint themselves and are kept in the template xml. On the web
 * page such a value is shown as the image of its painting.
 */
public abstract class TagPainter implements Painter, XMLable {

    /**
     * The painting is drawn at the repository's resolution into an image of the given size. It is
     * sent as base64 PNG.
     */
    public JSONObject toJSONObject(NodeVisitor nodeVisitor, Repository repository, int width, int height) throws JSONException {
        Image image = CellUtils.value2Image(this, repository.getResolution(), null, width, height);
        return new JSONObject().put("type", "image")
                .put("value", Base64.encode(image, "png"))
                .put("imageLayout", 4);
    }

    public void readXML(XMLableReader reader) {
        // the base has nothing of its own in the xml
    }

    public void writeXML(XMLPrintWriter writer) {
        // the base has nothing of its own in the xml
    }

    /**
     * Object.clone copies fields shallowly, so subclasses that hold mutable state must copy it
     * themselves.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
