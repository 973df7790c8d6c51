/*
 * Turns an XML string into nested HashMaps keyed by each element's n(). parseToMap passes the
 * string to cl.i_2.a and the result to toMap. It returns null when cl.g_2 is thrown, because map
 * is assigned only after both steps succeed. toMap walks e.c().i() one level, and nodeToMap
 * recurses through h() lists.
 */
package com.prisavan.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * XMl 转 Map
 */
public class XmlMapConverter {
    /**
     * 解析XML字符串
     */
    public static Map<String, Object> parseToMap(String xmlString) {
        cl.f_2 root = null;
        Map<String, Object> map = null;
        try {
            root = cl.i_2.a(xmlString);
            map = toMap(root);
        } catch (cl.g_2 e) {
            e.printStackTrace();
        }
        return map;
    }

    public static Map<String, Object> toMap(cl.f_2 e) {
        Map<String, Object> map = new HashMap<String, Object>();
        // A null root gives an empty map, not null.
        if (e == null) {
            return map;
        }
        for (Iterator iterator = e.c().i(); iterator.hasNext(); ) {
            cl.k_2 xmlObject = (cl.k_2) iterator.next();
            if (xmlObject.h().size() > 0) {
                // At this level a repeated n() overwrites the earlier entry; only nodeToMap
                // collects repeats into lists.
                map.put(xmlObject.n(), nodeToMap(xmlObject));
            } else {
                map.put(xmlObject.n(), xmlObject.f());
                // 当节点名为Option时带上属性
                if ("Option".equals(xmlObject.n())) {
                    // An entry named Option also stores d("ID") under the key OptionID.
                    map.put(xmlObject.n() + "ID", xmlObject.d("ID"));
                }
            }
        }
        return map;
    }

    public static Map nodeToMap(cl.k_2 element) {
        Map<String, Object> xmlMap = new HashMap<String, Object>();
        List<cl.k_2> elementList = element.h();
        if (elementList.size() > 0) {
            for (int i = 0; i < elementList.size(); i++) {
                cl.k_2 xmlElement = elementList.get(i);
                if (xmlElement.h().size() > 0) {
                    Map m = nodeToMap(xmlElement);
                    // For repeated names, the first value is stored as is, the second turns the
                    // entry into [first, second], and later ones are appended. For example, a, b,
                    // c give a, then [a, b], then [a, b, c]. A stored null counts as absent and is
                    // overwritten.
                    if (xmlMap.get(xmlElement.n()) != null) {
                        List<Object> list = new ArrayList<Object>();
                        Object object = xmlMap.get(xmlElement.n());
                        // Only a java.util.ArrayList counts as an existing list, so a stored map
                        // or string starts a new list.
                        if (object.getClass().getName().equals("java.util.ArrayList")) {
                            list = (List<Object>) object;
                            list.add(m);
                        } else {
                            list = new ArrayList<Object>();
                            list.add(object);
                            list.add(m);
                        }
                        xmlMap.put(xmlElement.n(), list);
                    } else {
                        xmlMap.put(xmlElement.n(), m);
                    }
                } else {
                    if (xmlMap.get(xmlElement.n()) != null) {
                        List<Object> list = new ArrayList<Object>();
                        Object object = xmlMap.get(xmlElement.n());
                        if (object.getClass().getName().equals("java.util.ArrayList")) {
                            list = (List<Object>) object;
                            list.add(xmlElement.f());
                        } else {
                            list = new ArrayList<Object>();
                            list.add(object);
                            list.add(xmlElement.f());
                        }
                        xmlMap.put(xmlElement.n(), list);
                    } else {
                        xmlMap.put(xmlElement.n(), xmlElement.f());
                    }
                }
            }
        } else {
            // With an empty h() list, the result is a one-entry map from the element's own n() to
            // f().
            xmlMap.put(element.n(), element.f());
        }
        return xmlMap;
    }
}
