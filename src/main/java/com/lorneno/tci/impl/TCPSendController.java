/*
 * Turns a source Map into bytes according to the send datagram configured for this controller,
 * hands them to the Sender chosen by its send definition, and, unless the send mode is "request",
 * parses the reply with the named receive datagram. Any bytes the receive parse leaves under the
 * reserved key "__bytes__" go to handleSubDatagram, which picks a sub-datagram by condition and
 * merges its fields into the result. Project and datagram names always come from getConfig(), and
 * each log helper prefixes its message with them.
 */
package com.lorneno.tci.impl;

import com.lorneno.tci.AbstractTCIController;
import com.lorneno.tci.ITCISendController;
import com.lorneno.tci.TCIException;
import com.lorneno.tci.def.DatagramItem;
import com.lorneno.tci.def.ReceiveDatagram;
import com.lorneno.tci.def.Send;
import com.lorneno.tci.def.SendDatagram;
import com.lorneno.tci.expression.TCIExpression;
import com.lorneno.tci.log.TCILogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * TCI TCP通讯发送控制器
 * </p>
 * 
 */

public class TCPSendController extends AbstractTCIController implements ITCISendController {
    private static final TCILogger logger=TCILogger.getLogger(TCPSendController.class);

    /**
     * Generic entry point; the cast means a non-Map argument fails with ClassCastException before
     * anything is sent.
     */
    public Object send(Object sourceData) throws TCIException {
        return send((Map)sourceData);
    }

    public Map send(Map sourceData) throws TCIException {
        logSendMap(sourceData);
        //1、根据原始数据和发送报文的定义，生成因TCP而异的发送的数据
        SendDatagram sendDatagram=TCPControllerHelper.getSendDatagram(getConfig().getProjectName(),getConfig().getDatagramName());
        if(sendDatagram==null){
          throw new TCIException("不能够找到发送报文的定义："+getConfig().getProjectName()+","+getConfig().getDatagramName());
        }
        // The buffer is built and logged before the <send/> check below, so a missing send
        // definition is reported only after conversion has run.
        byte[] buf=TCPControllerHelper.toByteBuffer(sendDatagram,sourceData);
        logSendBuffer(buf);
        Send send=sendDatagram.getSend();
        if(send==null){
          throw new TCIException("发送报文没有定义<send/>，错误的报文："+getConfig().getProjectName()+","+getConfig().getDatagramName());
        }
        Sender sender=TCPControllerHelper.getSender(sendDatagram.getSend());
        //2、TCP通讯，发送数据，并得到返回值
        Object returnBuffer=sender.send(sendDatagram,buf);
        // A Sender here may return only null or byte[]; this check keeps the casts to byte[] below
        // from failing.
        if(returnBuffer!=null&&!(returnBuffer instanceof byte[])){
            throw new TCIException("编程错误，现在Sender必须返回byte[]");
        }
        logReturnBuffer((byte[])returnBuffer);
        //3、后续处理，这一步，主要是生成返回的结果
        String receiveDatagramName=send.getReceiveDatagramName();
        // Only the exact string "request" skips parsing; any other mode, including null, is
        // treated as request-response, and the reply buffer is then logged but discarded.
        if("request".equals(sendDatagram.getSend().getMode())){
            logRequestReturnMap();
            return new HashMap();
        }else{
          // Request-response needs a non-empty receive datagram name to parse the reply.
          if((receiveDatagramName==null)||(receiveDatagramName.length()==0)){
            throw new TCIException("在发送报文中定义的发送类型为request_response，那么，必须定义接收报文的名字，发送报文："+sendDatagram.getName()+"相应的接收报文："+receiveDatagramName);
          }
          ReceiveDatagram receiveDatagram=TCPControllerHelper.getReceiveDatagram(getConfig().getProjectName(),receiveDatagramName);
          if(receiveDatagram==null){
              throw new TCIException("不能够找到接收报文，可能是在发送报文中定义的接收报文不正确，发送报文："+sendDatagram.getName()+"相应的接收报文："+receiveDatagramName);
          }
          logUseReceiveDatagram(getConfig().getProjectName(),receiveDatagramName);
          //将buf转换为Map
          Map returnMap=TCPControllerHelper.toMapForTCP(receiveDatagram,(byte[])returnBuffer,getCharsetName());
          // The reserved key is removed so it never reaches the caller; its value, when present,
          // must be the leftover bytes fed to sub-datagram parsing.
          Object bytes=returnMap.remove("__bytes__");
          if(bytes!=null&&!(bytes instanceof byte[])){
              throw new TCIException("报文定义可能错误，使用了保留的key："+"__bytes__");
          }
          Map subDatagramMap=handleSubDatagram(returnMap,(byte[])bytes,sendDatagram);
          if(subDatagramMap!=null){
            // putAll lets a sub-datagram field overwrite a main-datagram field with the same key.
            returnMap.putAll(subDatagramMap);
          }
          logRequestResponseReturnMap(returnMap);
          return returnMap;
      }
    }
    private void logUseReceiveDatagram(String projectName, String receiveDatagramName) {
        logger.info("发送报文："+getConfig().getProjectName()+","+getConfig().getDatagramName()+",相应的接收报文为："+projectName+","+receiveDatagramName);
    }

    /**
     * Null and empty buffers are both logged as length 0; content is decoded with the platform
     * default charset only for the log text.
     */
    private void logSendBuffer(byte[] buf) {
        if((buf==null)||(buf.length==0)){
            logger.info("发送报文："+getConfig().getProjectName()+","+getConfig().getDatagramName()+",根据报文定义生成的buffer的长度为：0");
        }else{
            logger.info("发送报文："+getConfig().getProjectName()+","+getConfig().getDatagramName()+",根据报文定义生成的buffer的长度为："+buf.length+" ,数据为："+new String(buf));
        }
    }

    private void logReturnBuffer(byte[] b) {
        if((b==null)||(b.length==0)){
            logger.info("发送报文："+getConfig().getProjectName()+","+getConfig().getDatagramName()+",接收到的buffer的长度为：0");
        }else{
            logger.info("发送报文："+getConfig().getProjectName()+","+getConfig().getDatagramName()+",接收到的buffer的长度为："+b.length+" ,数据为："+new String(b));
        }
    }

    private void logSendMap(Map sourceData) {
        logger.info("发送报文："+getConfig().getProjectName()+","+getConfig().getDatagramName()+",发送的Map："+sourceData);
    }

    private void logRequestReturnMap() {
        logger.info("发送报文："+getConfig().getProjectName()+","+getConfig().getDatagramName()+",因为使用request模式，所以，没有response，返回空Map");
    }
    private void logRequestResponseReturnMap(Map map) {
        logger.info("发送报文："+getConfig().getProjectName()+","+getConfig().getDatagramName()+",因为使用request_response模式，返回的Map："+map);
    }

    /**
     * Returns null when there are no leftover bytes, no sub-datagrams are defined, or no item
     * matches. Items are tried in list order and the first match wins; an item with an empty
     * condition matches unconditionally. Example: for items [condition "a", no condition], if "a"
     * is false the second item is chosen, but reversing the order would make the conditional item
     * unreachable.
     */
    private Map handleSubDatagram(Map origin, byte[] bytes, SendDatagram sendDatagram) throws TCIException {
        if((bytes==null)||(bytes.length==0)){
            return null;
        }else{
            List subdatagrams=sendDatagram.getSend().getSubdatagrams();
            if((subdatagrams==null)||subdatagrams.isEmpty()){
                return null;
            }else{
                String datagramName=null;
                String projectName=null;
                for(int i=0;i<subdatagrams.size();i++){
                    DatagramItem di=(DatagramItem)subdatagrams.get(i);
                    if((di.getCondition()==null)||(di.getCondition().length()==0)){
                        datagramName=di.getDatagramName();
                        projectName=di.getProjectName();
                        if((datagramName==null)||(datagramName.length()==0)){
                            throw new TCIException("在报文中的<send/>中定义了子报文，但是，子报文的名字没有设置或者设置为空：报文："+sendDatagram.getName());
                        }
                        break;
                    }else{
                        // The condition is evaluated against the main reply map, after "__bytes__"
                        // has been removed.
                        if(TCIExpression.eval(di.getCondition(),origin)){
                            datagramName=di.getDatagramName();
                            projectName=di.getProjectName();
                            if((datagramName==null)||(datagramName.length()==0)){
                                throw new TCIException("在报文中的<send/>中定义了子报文，但是，子报文的名字没有设置或者设置为空：报文："+sendDatagram.getName());
                                
                            }
                            break;
                        }
                    }
                }
                if(datagramName==null){
                    return null;
                }else{
                    // A sub-datagram without its own project is looked up in the controller's
                    // configured project.
                    if((projectName==null)||(projectName.length()==0)){
                        projectName=getConfig().getProjectName();
                    }
                    ReceiveDatagram subDatagram=TCPControllerHelper.getReceiveDatagram(projectName,datagramName);
                    Map subDatagramMap=null;
                    if(subDatagram==null){
                        throw new TCIException("不能够找到接收报文："+projectName+","+datagramName);
                    }
                    subDatagramMap=TCPControllerHelper.toMapForTCP(subDatagram,bytes,getCharsetName());
                    // Unlike the main reply map, the sub map is passed through removeKeys before
                    // it is merged.
                    TCPControllerHelper.removeKeys(subDatagramMap);
                    return subDatagramMap;
                }
            }
        }
    }

    /**
     * Supplies the charset name passed to every toMapForTCP call in this class.
     */
    private String getCharsetName(){
        return null;
    }

}
