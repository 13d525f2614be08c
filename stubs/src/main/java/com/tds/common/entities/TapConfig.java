package com.tds.common.entities;

/**
 * Stand-in for the maker's common SDK settings: the client id and token a game is registered with,
 * and the server URL setting that points the friends module at its cloud (here the stand-in
 * cn.leancloud.stub.CloudServer on 127.0.0.1).
 */
public class TapConfig {
  private final String clientId;
  private final String clientToken;
  private final String serverUrl;

  public TapConfig(String clientId, String clientToken, String serverUrl) {
    this.clientId = clientId;
    this.clientToken = clientToken;
    this.serverUrl = serverUrl;
  }

  public String getClientId() {
    return clientId;
  }

  public String getClientToken() {
    return clientToken;
  }

  public String getServerUrl() {
    return serverUrl;
  }
}
