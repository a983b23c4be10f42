#!/bin/sh
# Makes the local server's https key store (server.p12) and the trust store the test JVM is given
# (truststore.p12): a local CA, and a server certificate it signs for every host in ../hosts.
# Both stores use the password "changeit"; the certificates run from 2020 to 2052. Run it only to replace the committed stores.
set -e
cd "$(dirname "$0")"
rm -f server.p12 truststore.p12
SAN="ip:127.0.0.1$(grep -v '^#' ../hosts | awk 'NF > 1 { printf ",dns:%s", $2 }')"
keytool -genkeypair -keystore ca.p12 -storepass changeit -alias ca -keyalg RSA -keysize 2048 \
    -dname "CN=Local stand-in CA" -ext bc:c -startdate "2020/01/01 00:00:00" -validity 12000
keytool -genkeypair -keystore server.p12 -storepass changeit -alias server -keyalg RSA -keysize 2048 \
    -dname "CN=Local stand-in server" -validity 9000
keytool -exportcert -keystore ca.p12 -storepass changeit -alias ca -rfc > ca.pem
keytool -certreq -keystore server.p12 -storepass changeit -alias server \
    | keytool -gencert -keystore ca.p12 -storepass changeit -alias ca -rfc -startdate "2020/01/01 00:00:00" -validity 12000 \
        -ext "SAN=$SAN" -ext ku:c=digitalSignature,keyEncipherment -ext eku=serverAuth > server.pem
keytool -importcert -keystore server.p12 -storepass changeit -alias ca -file ca.pem -noprompt
keytool -importcert -keystore server.p12 -storepass changeit -alias server -file server.pem
keytool -importcert -keystore truststore.p12 -storepass changeit -alias local-ca -file ca.pem -noprompt
rm ca.p12 ca.pem server.pem
