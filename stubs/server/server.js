// Stand-in for the site's push server and photo host, which can't be had here (see README).
// Started by run.sh, which makes the certificate in gen/ first.
const fs = require('fs');
const https = require('https');
const path = require('path');

const tls = {
  key: fs.readFileSync(path.join(__dirname, 'gen', 'key.pem')),
  cert: fs.readFileSync(path.join(__dirname, 'gen', 'cert.pem')),
};

// Port 8333: the app's sockets, each in the room of its session. Besides them,
// POST /<session>/<event> with a JSON body emits that event to the session, as another user's
// action does on the site; GET /<session> only answers. Both answer how many sockets the session has.
const push = https.createServer(tls, (req, res) => {
  const [session, event] = req.url.split('/').slice(1).map(decodeURIComponent);
  let body = '';
  req.on('data', chunk => body += chunk);
  req.on('end', () => {
    try {
      if (req.method === 'POST') io.to(session).emit(event, JSON.parse(body));
    } catch (e) {
      res.statusCode = 400;
      return res.end(e.message + '\n');
    }
    io.in(session).clients((err, sockets) => res.end(JSON.stringify({ sockets: sockets.length }) + '\n'));
  });
});
const io = require('socket.io')(push);
io.on('connection', socket => {
  const session = socket.handshake.query.session;
  socket.join(session);
  console.log('stand-in: connect', session);
  socket.on('disconnect', reason => console.log('stand-in: disconnect', session, reason));
});
push.listen(8333);

// Port 443: the photo host, /pseudo/96,96/<id>/<pseudo>.jpg from photos/<id>/<pseudo>.jpg.
https.createServer(tls, (req, res) => {
  const match = /^\/pseudo\/96,96\/([\w-]+)\/([\w-]+\.jpg)$/.exec(req.url);
  fs.readFile(match ? path.join(__dirname, 'photos', match[1], match[2]) : '', (err, data) => {
    res.statusCode = err ? 404 : 200;
    res.end(data);
  });
}).listen(443);
