/*
 * Builds the JSON payload that MqttHelper publishes: a requestId plus a nested desired object
 * holding msgid, play_type, amount and type. fastjson serializes through the getters, so the
 * getter names become the JSON keys and renaming one changes the payload. obtain() wraps the
 * serialized text in a Paho MqttMessage.
 */
package com.elvator.phoneapp.mqtt;

import com.alibaba.fastjson.JSON;
import com.elvator.common.ConfigManager;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class Msg {

    private Desired desired;
    /**
     * Milliseconds since the epoch at construction, as a string; two messages built in the same
     * millisecond share it.
     */
    private String requestId;

    /**
     * Payload body. msgid repeats requestId, play_type carries the caller's type code, and type
     * carries the "uuid" config value.
     */
    public static class Desired {
        // play_type: 0 微信，1 支付宝
        private String play_type;
        private String msgid;
        private String amount;
        private String type;

        public String getAmount() {
            return amount;
        }

        public String getMsgid() {
            return msgid;
        }

        public String getPlay_type() {
            return play_type;
        }

        public String getType() {
            return type;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setMsgid(String msgid) {
            this.msgid = msgid;
        }

        public void setPlay_type(String play_type) {
            this.play_type = play_type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Default message used by MqttHelper.bind(). The local named deviceId reads the "uuid" key,
     * not the "deviceId" key that MqttHelper uses.
     */
    public Msg() {
        String deviceId = ConfigManager.getInstance().getString("uuid", "");
        requestId = String.valueOf(System.currentTimeMillis());
        desired = new Desired();
        desired.setMsgid(requestId);
        desired.setPlay_type("0");
        desired.setAmount("0");
        desired.setType(deviceId);
    }

    /**
     * Same layout as the default constructor, but the caller's type and amount are passed through
     * unchanged.
     */
    public Msg(String type, String amount) {
        String deviceId = ConfigManager.getInstance().getString("uuid", "");
        requestId = String.valueOf(System.currentTimeMillis());
        desired = new Desired();
        desired.setMsgid(requestId);
        desired.setPlay_type(type);
        desired.setAmount(amount);
        desired.setType(deviceId);
    }

    public Desired getDesired() {
        return desired;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * Serializes the whole Msg, including requestId, and encodes it with the platform default
     * charset. The message keeps Paho's default QoS and retained flag.
     */
    public MqttMessage obtain() {
        String json = JSON.toJSONString(this);
        MqttMessage message = new MqttMessage();
        message.setPayload(json.getBytes());
        return message;
    }

    public void setDesired(Desired desired) {
        this.desired = desired;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

}
