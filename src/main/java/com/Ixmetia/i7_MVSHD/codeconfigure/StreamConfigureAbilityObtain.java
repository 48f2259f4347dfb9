/*
 * Asks a device, through the network SDK, which audio and video compression settings its channels
 * support, and stores the answer on the ChannelInfo objects passed in. requestAction builds a
 * small XML request naming the channels with requestString, sends it with NET_DVR_GetXMLAbility,
 * and on success hands the 64 KB reply buffer to parseByteToString. That method turns the buffer
 * into a string for parseStringToInfo, which matches each ChannelEntry to a channel in
 * mChannelList by number and fills its main and sub stream StreamAbilityInfo through
 * parseVideoCompressInfo. Results are written into the list's objects, not returned; requestAction
 * reports only whether the SDK call succeeded.
 */
package com.Ixmetia.i7_MVSHD.codeconfigure;

import android.util.Log;

import com.Ixmetia.i7_MVSHD.device.ChannelInfo;
import com.Ixmetia.i7_MVSHD.device.DeviceInfo;
import com.Ixmetia.i7_MVSHD.manager.AppManager;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.INT_PTR;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StreamConfigureAbilityObtain {
    /**
     * Fetched from AppManager in the constructor and used only by requestAction.
     */
    private HCNetSDK mNetSDK = null;
    /**
     * Channels named in the request and searched again when the reply is parsed; requestAction
     * reads element 0, so the list must not be empty.
     */
    private ArrayList<ChannelInfo> mChannelList = null;
    /**
     * The VIDEO default is always replaced by the constructor's argument; it picks the child
     * element name in requestString.
     */
    private StreamAbilityEnum mRequestType = StreamAbilityEnum.VIDEO;

    public static final String TAG = "CodeConfigureAbilityRequest";
    /**
     * XML element names used both to build the request and to look up nodes in the reply.
     */
    public static final String AudioVideoCompressInfo = "AudioVideoCompressInfo";
    public static final String AudioChannelNumber = "AudioChannelNumber";
    public static final String VoiceTalkChannelNumber = "VoiceTalkChannelNumber";
    public static final String VideoChannelNumber = "VideoChannelNumber";
    public static final String VideoCompressInfo = "VideoCompressInfo";
    public static final String ChannelEntry = "ChannelEntry";
    public static final String ChannelNumber = "ChannelNumber";
    public static final String MainChannel = "MainChannel";
    public static final String SubChannelList = "SubChannelList";
    public static final String SubChannelEntry = "SubChannelEntry";
    public static final String VideoEncodeType = "VideoEncodeType";
    public static final String VideoEncodeEfficiency = "VideoEncodeEfficiency";

    public static final String Range = "Range";
    public static final String VideoCabac = "VideoCabac";
    public static final String VideoResolutionEntry = "VideoResolutionEntry";
    public static final String Index = "Index";
    public static final String Name = "Name";

    public static final String Resolution = "Resolution";
    public static final String VideoFrameRate = "VideoFrameRate";
    public static final String VideoBitrate = "VideoBitrate";
    public static final String Min = "Min";
    public static final String Max = "Max";

    /**
     * Chooses which channel-number element the request carries: AudioChannelNumber,
     * VoiceTalkChannelNumber or VideoChannelNumber.
     */
    public static enum StreamAbilityEnum {
        AUDIO,
        TWO_WAY_TALK,
        VIDEO
    }

    public StreamConfigureAbilityObtain(StreamAbilityEnum type , ArrayList<ChannelInfo> list){
        this.mRequestType = type;
        this.mChannelList = list;
        mNetSDK = AppManager.getInstance().getNetSDKInstance();
    }

    /**
     * Returns null if building or serializing the document throws, since the exception is
     * swallowed. Example: VIDEO with channels 1, 2 and 3 gives
     * <AudioVideoCompressInfo><VideoChannelNumber>1,2,3</VideoChannelNumber></AudioVideoCompressInfo>.
     */
    private String requestString(ArrayList<ChannelInfo> list){
        String str = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = null;
            builder = factory.newDocumentBuilder();
            Document doc = builder.newDocument();

            Element rootElement = doc.createElement(AudioVideoCompressInfo);
            // The root is always AudioVideoCompressInfo; the child's name follows mRequestType.
            String childName;
            switch (mRequestType){
                case AUDIO:
                    childName = AudioChannelNumber;
                    break;
                case TWO_WAY_TALK:
                    childName = VoiceTalkChannelNumber;
                    break;
                default:
                    childName = VideoChannelNumber;
                    break;
            }

            StringBuilder strBuilder = new StringBuilder("");
            // Joins channel numbers with commas and no trailing comma; an empty list leaves the
            // child element with empty text.
            for (int i = 0; i < list.size(); ++i){
                ChannelInfo channel = list.get(i);
                strBuilder.append(channel.getChannelNo());
                if (i < list.size() - 1 ){
                    strBuilder.append(",");
                }
            }

            Element childElement = doc.createElement(childName);
            childElement.setTextContent(strBuilder.toString());
            rootElement.appendChild(childElement);
            // The root is attached to the document only after its child, so the serialized tree is
            // complete.
            doc.appendChild(rootElement);


            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();

            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");  //编码方式
            //去掉standalone="no"
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

            StringWriter stringWriter = new StringWriter();
            Source source = new DOMSource(doc);
            Result result = new StreamResult(stringWriter);
            transformer.transform(source, result);
            str = stringWriter.toString();
        }catch (Exception e){
        }
        return str;
    }


    /**
     * Returns false before any SDK call when requestString yields null or an empty string;
     * otherwise returns the SDK call's own result, whether or not the reply parses.
     */
    public boolean requestAction(){
        byte[] requestByte = null;
        try {
            String requestStr = requestString(mChannelList);
            if (requestStr == null || requestStr.equals("")){
                return false;
            }
            // The request is sent as UTF-8 bytes, matching the encoding set on the transformer.
            requestByte = requestStr.getBytes("UTF-8");
            if (requestByte == null){
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Fixed 64 KB reply buffer; the SDK gets its length so it knows how much it may write.
        int outBufferLength = 64 * 1024;
        byte[] arrayOutBuffer = new byte[outBufferLength];
        INT_PTR intRtp = new INT_PTR();

        // Only the first channel's device login is used, so every channel in the list is queried
        // on that one device.
        ChannelInfo channel = mChannelList.get(0);
        DeviceInfo device = AppManager.getInstance().getDeviceInfoById(channel.getDeviceID());

        // ability type 8: audio/video compression ability
        boolean succ = mNetSDK.NET_DVR_GetXMLAbility(device.getUserID(), 8, requestByte,requestByte.length,arrayOutBuffer, outBufferLength, intRtp);

        if (succ){
            // Parsing runs only on success and updates the ChannelInfo objects in place.
            parseByteToString(arrayOutBuffer);
        }
        return succ;
    }

    /**
     * Any exception while decoding or parsing is swallowed here, leaving the channels as they were
     * before the failing step.
     */
    private void parseByteToString(byte[] outBuffer){
        try {
            int strLength = 0;
            // strLength counts every non-zero byte in the whole buffer; that many leading bytes
            // are then copied and decoded.
            for (int j = 0; j < outBuffer.length; ++j) {
                if (outBuffer[j] != 0){
                    ++strLength;
                }
            }
            byte[] strArray = new byte[strLength];
            for (int j = 0; j < strLength; ++j) {
                strArray[j] = outBuffer[j];
            }

            String str = StringByteUtils.byteTOString(strArray);
            int Length = 3000;
            if (str.length() > Length) {
                for (int k = 0; k < str.length() / Length + 1; k++) {
                    if ((k + 1) * Length > str.length()) {
                        int start = k * Length;
                        int end = str.length();
                    } else {
                        int start = k * Length;
                        int end = (k + 1) * Length;
                    }
                }
            }
            // The decoded text is passed whole to the XML parser.
            parseStringToInfo(str);
        } catch (Exception e) {

        }
    }

    /**
     * Parse failures, a missing node that leads to a null element, or a non-numeric value all land
     * in the outer catch, which stops the loop; ChannelEntry nodes handled before the failure keep
     * their updates.
     */
    private void parseStringToInfo(String ability){
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // refuse DTDs so the device response cannot pull in external entities
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                factory.setExpandEntityReferences(false);
            }
            DocumentBuilder builder  = factory.newDocumentBuilder();
            Document doc = builder.parse(StringByteUtils.StringTOInputStream(ability));

            NodeList rootNodeList = doc.getElementsByTagName(AudioVideoCompressInfo);
            // The reply must contain exactly one AudioVideoCompressInfo element anywhere in the
            // tree, or nothing is updated.
            if (rootNodeList.getLength() != 1){
                return;
            }

            Element rootNodeElement = (Element) rootNodeList.item(0);
            // getAttribute returns an empty string, not null, when the attribute is absent, so
            // only the literal value default sets the flag below.
            String xmlType = rootNodeElement.getAttribute("xmlType");

            NodeList videoCompressInfoList = doc.getElementsByTagName(VideoCompressInfo);
            // Exactly one VideoCompressInfo is required; zero or several both log and stop.
            if (videoCompressInfoList.getLength() != 1){
                Log.e(TAG, "No VideoCompressInfo Node");
                return;
            }

            Element videoCompressInfoElement = (Element) videoCompressInfoList.item(0);
            // getElementsByTagName searches all descendants, so ChannelEntry nodes nested at any
            // depth under VideoCompressInfo are visited in document order.
            NodeList channelEntryList = videoCompressInfoElement.getElementsByTagName(ChannelEntry);

            for (int i = 0; i < channelEntryList.getLength(); ++i){
                Element channelEntry = (Element) channelEntryList.item(i);
                NodeList channelNumberList = channelEntry.getElementsByTagName(ChannelNumber);

                // Only the first ChannelNumber is read; if the entry has none, item(0) is null and
                // the next line throws.
                Element channelNumberElement = (Element) channelNumberList.item(0);
                String channelNumberStr = channelNumberElement.getTextContent();
                // Integer.decode also accepts hex and octal prefixes, so 0x10 becomes channel 16
                // and 010 becomes channel 8.
                int channelNumber = Integer.decode(channelNumberStr);

                ChannelInfo channel = null;
                for (ChannelInfo info : mChannelList){
                    // First channel with a matching number wins; a duplicate number later in the
                    // list is never updated.
                    if (info.getChannelNo() == channelNumber){
                        channel = info;
                        break;
                    }
                }
                // A ChannelNumber missing from mChannelList is skipped.
                if (channel == null){
                    continue;
                }

                if (xmlType != null && xmlType.equals("default")){
                    // Only ever set to true here; a reply without xmlType default leaves an
                    // earlier flag unchanged.
                    channel.setIsAbilityDefault(true);
                }

                // Marked as fetched before the stream nodes are read, so a failure inside them
                // still leaves this flag set.
                channel.setIsAlreadyGetCodeAbility(true);

                NodeList mainChannelList = channelEntry.getElementsByTagName(MainChannel);
                if (mainChannelList.getLength() > 0){
                    Element mainChannelElement = (Element) mainChannelList.item(0);
                    // The main stream's StreamAbilityInfo is filled in place from the first
                    // MainChannel element.
                    StreamAbilityInfo streamInfo = channel.getChannelCodeAbilityInfo().getMainStreamInfo();
                    parseVideoCompressInfo(mainChannelElement, streamInfo);
                }

                NodeList subChannelList = channelEntry.getElementsByTagName(SubChannelList);
                if (subChannelList.getLength() > 0){
                    // Sub stream support follows only the presence of SubChannelList, even if it
                    // holds no SubChannelEntry.
                    channel.getChannelCodeAbilityInfo().setIsSupportSubStream(true);
                    Element subChannelElementNode = (Element) subChannelList.item(0);
                    NodeList subChannelEntryList = subChannelElementNode.getElementsByTagName(SubChannelEntry);
                    if (subChannelEntryList.getLength() > 0){
                        // Only the first SubChannelEntry is parsed; further sub streams are
                        // ignored.
                        Element subChannelEntryElement = (Element) subChannelEntryList.item(0);
                        StreamAbilityInfo codeInfo = channel.getChannelCodeAbilityInfo().getSubStreamInfo();
                        parseVideoCompressInfo(subChannelEntryElement, codeInfo);
                    }
                }
                else {
                    channel.getChannelCodeAbilityInfo().setIsSupportSubStream(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills streamInfo from one MainChannel or SubChannelEntry element. Each field is set only
     * when its element exists, except the resolution list, which is always cleared. A non-numeric
     * value throws NumberFormatException to the caller, leaving streamInfo partly updated.
     */
    private void parseVideoCompressInfo(Element rootChannelElement, StreamAbilityInfo streamInfo){

        NodeList videoEncodeTypeList = rootChannelElement.getElementsByTagName(VideoEncodeType);
        if (videoEncodeTypeList.getLength() > 0){
            Element videoEncodeTypeNode = (Element) videoEncodeTypeList.item(0);
            // Range is searched under VideoEncodeType only, so the Range inside VideoBitrate is
            // not picked up here.
            NodeList videoEncodeTypeRangeList = videoEncodeTypeNode.getElementsByTagName(Range);

            if (videoEncodeTypeRangeList.getLength() > 0){


                Element videoEncodeTypeRangeNode = (Element) videoEncodeTypeRangeList.item(0);
                String videoEncodeTypeStr = videoEncodeTypeRangeNode.getTextContent();
                // Comma-separated codes become an int array in the same order, e.g. 1,2 gives {1,
                // 2}.
                String[] strArray = videoEncodeTypeStr.split(",");
                int[] encodeTypeRange = new int[strArray.length];
                for (int i = 0; i < encodeTypeRange.length; ++i){
                    encodeTypeRange[i] = Integer.valueOf(strArray[i]);
                }
                streamInfo.setVideoEncodeTypeRange(encodeTypeRange);
            }
        }

        NodeList videoCabacList = rootChannelElement.getElementsByTagName(VideoCabac);
        if (videoCabacList.getLength() > 0){
            Element videoCabacNode = (Element) videoCabacList.item(0);
            String videoCabacStr = videoCabacNode.getTextContent();
            int videoCabacValue = Integer.valueOf(videoCabacStr);
            // Any non-zero value enables CABAC; 0 disables it.
            streamInfo.setEnableCabac(videoCabacValue != 0);
        }

        NodeList videoResolutionList = rootChannelElement.getElementsByTagName(VideoResolutionEntry);
        // Clearing first means a repeated query replaces the resolution list instead of appending
        // to it.
        streamInfo.getResolutionInfoList().clear();
        for (int i = 0; i < videoResolutionList.getLength(); ++i){
            ResolutionInfo oneResolutionInfo = new ResolutionInfo();
            Element resolutionNode = (Element) videoResolutionList.item(i);

            NodeList indexList = resolutionNode.getElementsByTagName(Index);
            if (indexList.getLength() > 0){
                Element indexNode = (Element) indexList.item(0);
                String indexStr = indexNode.getTextContent();
                int index = Integer.valueOf(indexStr);
                oneResolutionInfo.setIndex(index);
            }

            NodeList nameList = resolutionNode.getElementsByTagName(Name);
            if (nameList.getLength() > 0){
                Element nameNode = (Element) nameList.item(0);
                String nameStr = nameNode.getTextContent();
                oneResolutionInfo.setName(nameStr);
            }

            // Matches only elements named exactly Resolution, not VideoResolutionEntry, since tag
            // names are compared whole.
            NodeList resolutionValueList = resolutionNode.getElementsByTagName(Resolution);
            if (resolutionValueList.getLength() > 0){
                Element resolutionValueNode = (Element) resolutionValueList.item(0);
                String resolutionValueStr = resolutionValueNode.getTextContent();
                // The text is split on a literal asterisk: 1920*1080 gives width 1920 and height
                // 1080; any other shape leaves both unset.
                String[] strArray = resolutionValueStr.split("\\*");
                if (strArray.length == 2){
                    String widthStr = strArray[0];
                    String heightStr = strArray[1];
                    int width = Integer.valueOf(widthStr);
                    int height = Integer.valueOf(heightStr);
                    oneResolutionInfo.setResolutionWidth(width);
                    oneResolutionInfo.setResolutionHeight(height);
                }
            }

            NodeList videoFrameRateList = resolutionNode.getElementsByTagName(VideoFrameRate);
            if (videoFrameRateList.getLength() > 0){
                Element videoFrameRateNode = (Element) videoFrameRateList.item(0);
                String frameRateValueStr = videoFrameRateNode.getTextContent();
                // A comma list such as 1,2,3 becomes {1, 2, 3}, in the order given.
                String[] strArray = frameRateValueStr.split(",");
                int[] frameRateValuesRange = new int[strArray.length];
                for (int j = 0; j < strArray.length; ++j){
                    frameRateValuesRange[j] = Integer.valueOf(strArray[j]);
                }
                oneResolutionInfo.setFrameRateRange(frameRateValuesRange);
            }

            NodeList videoBitRateList = resolutionNode.getElementsByTagName(VideoBitrate);
            if (videoBitRateList.getLength() > 0) {
                Element videoBitRateNode = (Element) videoBitRateList.item(0);

                // Min, Max and Range are looked up only inside VideoBitrate, and each one is
                // optional.
                NodeList videoBitRateMinList = videoBitRateNode.getElementsByTagName(Min);
                if (videoBitRateMinList.getLength() > 0) {
                    Element videoBitRateMinNode = (Element) videoBitRateMinList.item(0);
                    String bitRateMinStr = videoBitRateMinNode.getTextContent();
                    int bitRateMinValue = Integer.valueOf(bitRateMinStr);
                    oneResolutionInfo.setMinBitRate(bitRateMinValue);
                }

                NodeList videoBitRateMaxList = videoBitRateNode.getElementsByTagName(Max);
                if (videoBitRateMaxList.getLength() > 0) {
                    Element videoBitRateMaxNode = (Element) videoBitRateMaxList.item(0);
                    String bitRateMaxStr = videoBitRateMaxNode.getTextContent();
                    int bitRateMaxValue = Integer.valueOf(bitRateMaxStr);
                    oneResolutionInfo.seteMaxBitRate(bitRateMaxValue);
                }

                NodeList videoBitRateRangeList = videoBitRateNode.getElementsByTagName(Range);
                if (videoBitRateRangeList.getLength() > 0) {
                    Element videoBitRateRangeNode = (Element)videoBitRateRangeList.item(0);
                    String bitRateRangeStr = videoBitRateRangeNode.getTextContent();
                    // Comma-separated bitrate values become an int array in document order.
                    String[] strArray = bitRateRangeStr.split(",");
                    int[] videoBitRateRangeValue = new int[strArray.length];
                    for (int j  = 0; j < strArray.length; ++j) {
                        videoBitRateRangeValue[j] = Integer.valueOf(strArray[j]);
                    }
                    oneResolutionInfo.setBitRateRange(videoBitRateRangeValue);
                }
            }
            // An entry is added even when none of its children were found, keeping its default
            // values.
            streamInfo.getResolutionInfoList().add(oneResolutionInfo);
        }
    }

}
