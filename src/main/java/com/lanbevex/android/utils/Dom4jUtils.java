/*
 * Converts unified-order data between objects and XML with dom4j, through two static methods that
 * share no state. The request converter builds a document whose root is "xml" and adds one child
 * element for each of ten request getters, then serializes it to a string. The response parser
 * reads an XML string with a SAX reader that swaps every external entity for empty input. It
 * copies return_code and return_msg first, then result_code, and the six payload fields only when
 * both codes equal "SUCCESS".
 */
package com.lanbevex.android.utils;

import android.util.Log;

import com.lanbevex.android.wxapi.UnifiedOrderRequest;
import com.lanbevex.android.wxapi.UnifiedOrderRespose;

import org.dom4j.Branch;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import java.io.StringReader;

public class Dom4jUtils {

    public Dom4jUtils(){}

    public static void main(String[] args) {
        new Dom4jUtils();
    }

    // 将微信支付统一下单请求对象转换为xml字符串
    public static String  parseUnifiedOrderRequestToXml(UnifiedOrderRequest unifiedOrderRequest){
        try {
            Document doc = DocumentHelper.createDocument();//创建document对象

            Branch rootElm = doc.addElement("xml");//建立根节点:
            // Children are appended in the order of these calls, which puts the tags in
            // alphabetical order from appid to trade_type.
            rootElm.addElement("appid").setText(unifiedOrderRequest.getAppid());//设置节点内容  在根节点下添加子节节点name并设置节点内容
            rootElm.addElement("body").setText(unifiedOrderRequest.getBody());//设置节点内容  在根节点下添加子节节点name并设置节点内容
            rootElm.addElement("mch_id").setText(unifiedOrderRequest.getMch_id());//设置节点内容  在根节点下添加子节节点name,并设置节点内容
            rootElm.addElement("nonce_str").setText(unifiedOrderRequest.getNonce_str());//设置节点内容  在根节点下添加子节节点name,并设置节点内容
            rootElm.addElement("notify_url").setText(unifiedOrderRequest.getNotify_url());//设置节点内容  在根节点下添加子节节点name,并设置节点内容
            rootElm.addElement("out_trade_no").setText(unifiedOrderRequest.getOut_trade_no());//设置节点内容  在根节点下添加子节节点name,并设置节点内容
            rootElm.addElement("sign").setText(unifiedOrderRequest.getSign());//设置节点内容  在根节点下添加子节节点name,并设置节点内容
            rootElm.addElement("spbill_create_ip").setText(unifiedOrderRequest.getSpbill_create_ip());//设置节点内容  在根节点下添加子节节点name,并设置节点内容
            rootElm.addElement("total_fee").setText(unifiedOrderRequest.getTotal_fee());//设置节点内容  在根节点下添加子节节点name,并设置节点内容
            rootElm.addElement("trade_type").setText(unifiedOrderRequest.getTrade_type());//设置节点内容  在根节点下添加子节节点name,并设置节点内容
            return doc.asXML();
        } catch (Exception e) {
            // Any exception is only printed, so the method then returns null and callers must
            // check for it.
            e.printStackTrace();
        }
        return null;
    }

    // 解析返回数据的xml文件,并构建成微信支付统一下单响应对象
    public static UnifiedOrderRespose parseXmlToUnifiedOrderRespose(String xmlString) {
        // Created before the try so that the same object comes back even when parsing fails,
        // holding whatever fields were set before the exception.
        UnifiedOrderRespose unifiedOrderRespose = new UnifiedOrderRespose();
        try {
            SAXReader reader = new SAXReader();
            // 不加载外部实体
            reader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Every external entity or DTD reference resolves to empty content, so nothing
                    // outside the given string is read while parsing.
                    return new InputSource(new StringReader(""));
                }
            });
            // Malformed or empty input makes read throw, which the catch below logs; the object is
            // then returned with no fields set.
            Document Document = reader.read(new StringReader(xmlString)); // 根据String字符串构造出一个Document解析对象
          Element rootElement =  Document.getRootElement();
          // A missing tag becomes an empty string rather than null, so the equals check below just
          // fails instead of throwing.
          String return_code = rootElement.element("return_code")!=null?rootElement.element("return_code").getTextTrim():""; // 返回状态码
          unifiedOrderRespose.setReturn_code(return_code);
          Element msg = rootElement.element("return_msg");
          String return_msg = msg!=null?msg.getTextTrim():"";
          unifiedOrderRespose.setReturn_msg(return_msg);
          if(return_code!=null&&return_code.equals("SUCCESS")){
              Element Resultcode = rootElement.element("result_code");
              String result_code = Resultcode!=null?Resultcode.getTextTrim():"";
              unifiedOrderRespose.setResult_code(result_code);
              // For example, return_code SUCCESS with result_code FAIL sets only return_code,
              // return_msg and result_code, leaving appid through trade_type unset.
              if(result_code!=null&&result_code.equals("SUCCESS")){
                  Element Appid = rootElement.element("appid");
                  String appid = Appid!=null?Appid.getTextTrim():"";
                  unifiedOrderRespose.setAppid(appid);
                  Element Mch_id = rootElement.element("mch_id");
                  String mch_id = Mch_id!=null?Mch_id.getTextTrim():"";
                  unifiedOrderRespose.setMch_id(mch_id);
                  Element Nonce_str = rootElement.element("nonce_str");
                  String nonce_str = Nonce_str!=null?Nonce_str.getTextTrim():"";
                  unifiedOrderRespose.setNonce_str(nonce_str);
                  Element Sign = rootElement.element("sign");
                  String sign = Sign!=null?Sign.getTextTrim():"";
                  unifiedOrderRespose.setSign(sign);
                  Element Prepay_id = rootElement.element("prepay_id");
                  String prepay_id = Prepay_id!=null?Prepay_id.getTextTrim():"";
                  unifiedOrderRespose.setPrepay_id(prepay_id);
                  Element Trade_type = rootElement.element("trade_type");
                  String trade_type = Trade_type!=null?Trade_type.getTextTrim():"";
                  unifiedOrderRespose.setTrade_type(trade_type);
              }

          }
            return unifiedOrderRespose;
        } catch (Exception e) {
            e.printStackTrace();
            // Logs the failure under the tag "Dom4j" in addition to the printed stack trace.
            Log.e("Dom4j","Error: parseXmlToUnifiedOrderRespose - "+e.getMessage());
        }
        return unifiedOrderRespose;
    }

}
