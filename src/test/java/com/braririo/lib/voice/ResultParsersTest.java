/*
 * Checks three groups of voice-result parsers on hand-written JSON strings: MiJsonParser's NLP
 * result, the key readers of VoiceResultJsonParser with their fallbacks for missing keys and bad
 * input, and the static load methods of the iFly scene models. Each test only reads fields back,
 * so a renamed field or key surfaces here as a failed assertion.
 */
package com.braririo.lib.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.braririo.lib.voice.ifly.model.AnswerScene;
import com.braririo.lib.voice.ifly.model.MusicScene;
import com.braririo.lib.voice.ifly.model.PlayScene;
import com.braririo.lib.voice.ifly.model.WeatherScene;
import com.braririo.lib.voice.mi.MiJsonParser;
import com.braririo.lib.voice.mi.model.MiSpeechResult;
import com.braririo.service.agent.VoiceResultJsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultParsersTest {
    @Test
    public void miNlpResultReadsItsFields() {
        // unknownDomainAction comes back as the int 2 and openMic as a boolean.
        MiSpeechResult r = MiJsonParser.getNlpResult("{\"query\":\"hi\",\"action\":\"chat\",\"openMic\":true,\"toSpeak\":\"hello\",\"unknownDomainAction\":2}");
        assertEquals("hi", r.query);
        assertEquals("hello", r.toSpeak);
        assertEquals(true, r.openMic);
        assertEquals(2, r.unknownDomainAction);
    }

    @Test
    public void voiceResultParserReadsKeysAndDefaults() {
        // One object carrying every key the parser reads; extra is an arbitrary key fetched by
        // name.
        String json = "{\"version\":\"1.0\",\"type\":3,\"result\":\"go\",\"nlp\":\"n\",\"class\":\"c\",\"engine\":\"e\",\"extra\":5}";
        // The version arrives as the string "1.0" yet is returned as the float 1.0; delta 0 asks
        // for exact equality.
        assertEquals(1.0f, VoiceResultJsonParser.parseVersion(json), 0);
        assertEquals(3, VoiceResultJsonParser.parseVoiceType(json));
        assertEquals("go", VoiceResultJsonParser.parseVoiceResult(json));
        assertEquals("n", VoiceResultJsonParser.parseVoiceNLP(json));
        assertEquals("c", VoiceResultJsonParser.parseClassName(json));
        assertEquals("e", VoiceResultJsonParser.parseEngineName(json));
        assertEquals(5, VoiceResultJsonParser.parseExtraData(json, "extra"));
        // Fallbacks: a missing type gives -1, input that is not JSON gives an empty result string,
        // and a missing extra key gives null.
        assertEquals(-1, VoiceResultJsonParser.parseVoiceType("{}"));
        assertEquals("", VoiceResultJsonParser.parseVoiceResult("not json"));
        assertNull(VoiceResultJsonParser.parseExtraData("{}", "extra"));
    }

    @Test
    public void scenesLoadTheirResults() {
        // Keys that the model does not declare, such as x, are ignored by load.
        AnswerScene answer = AnswerScene.load("{\"rc\":0,\"service\":\"openQA\",\"answer\":{\"text\":\"42\",\"type\":\"T\"},\"text\":\"q\",\"x\":1}");
        assertEquals("42", answer.answer.text);
        // Each scene's data.result is a list; windLevel arrives as a JSON number and reads back as
        // the int 3.
        WeatherScene weather = WeatherScene.load("{\"rc\":0,\"service\":\"weather\",\"data\":{\"result\":[{\"city\":\"Taipei\",\"weather\":\"sunny\",\"windLevel\":3}]}}");
        assertEquals("Taipei", weather.data.result.get(0).city);
        assertEquals(3, weather.data.result.get(0).windLevel);
        MusicScene music = MusicScene.load("{\"rc\":0,\"service\":\"music\",\"data\":{\"result\":[{\"singer\":\"S\",\"name\":\"Song\",\"downloadUrl\":\"http://x\"}]}}");
        assertEquals("Song", music.data.result.get(0).name);
        PlayScene play = PlayScene.load("{\"rc\":0,\"service\":\"story\",\"text\":\"tell\",\"history\":[1]}");
        assertEquals("story", play.service);
        // Malformed JSON makes load return null instead of throwing.
        assertNull(AnswerScene.load("{broken"));
    }
}
